/*
 * Loads the program's context once, after writing a unit configuration file and pointing a system
 * property at it, then runs one test against that shared static context and communication manager.
 * The test first checks the labels and buttons of the three connect commands that the window
 * command manager hands out. It then waits up to ten seconds for discovery to report exactly one
 * unit and connects to it. Finally it locks the unit, reads its active boxes and unlocks it;
 * teardown disconnects and clears the property.
 */
package com.welvotor.phoenix.views;

import com.welvotor.phoenix.ProgramContext;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.comm.api.TSSystem;
import com.welvotor.comm.api.TSSystemsManagerImpl;
import com.welvotor.phoenix.commands.AutoDiscoveryCommand;
import com.welvotor.phoenix.commands.ExplicitDiscoveryCommand;
import com.welvotor.phoenix.commands.FileDiscoveryCommand;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.NewTemplateCommand;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Path;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandManager;

/**
 * The front page's connect, without a window: its buttons are the commands it gets by name from the window's command
 * manager, and "Connect to a WelvoTor Unit" connects the one unit that discovery found, a stand-in unit on this
 * machine serving a configuration made from the bundled template. Runs beside ApplicationFiles/, as the program does.
 */
class FrontPageConnectTest {

	@TempDir
	static Path dir;

	private static ClassPathXmlApplicationContext context;
	private static CommunicationManager communicationManager;

	@BeforeAll
	static void startUnitAndLoadContext() throws Exception {
		// selectSingleNode returns null when the template has no box with id 1, so a template
		// without that node fails here with a NullPointerException.
		Document config = new SAXReader().read(new File(NewTemplateCommand.NEW_TEMPLATE_FILE));
		// The same value is asserted at the end from the loaded box, which shows that the
		// properties came from this file.
		config.selectSingleNode("/db/platform/box[@id='1']/hardwareVer").setText("244_VS");
		config.selectSingleNode("/db/platform/box[@id='1']/operState").setText("IN_SERVICE");
		File unit = dir.resolve("unit.tsd").toFile();
		try (FileWriter out = new FileWriter(unit)) {
			config.write(out);
		}
		// Set before the context loads, and cleared in stopUnit so that it does not reach other
		// test classes run in the same JVM.
		System.setProperty(TSSystemsManagerImpl.CONFIG_PROPERTY, unit.getPath());

		context = ProgramContext.load();
		communicationManager = context.getBean("communicationManager", CommunicationManager.class);
	}

	@AfterAll
	static void stopUnit() {
		// Disconnects before clearing the property, since the connection was made under it.
		communicationManager.disconnect();
		System.clearProperty(TSSystemsManagerImpl.CONFIG_PROPERTY);
	}

	@Test
	void theButtonsShowTheirCommandsAndConnectConnectsTheFoundUnit() throws Exception {
		// FrontPageView.createControl
		CommandManager commands = Application.instance().getLifecycleAdvisor().createWindowCommandManager(null);
		// Each cast throws ClassCastException if the bean id names a command of another type.
		AutoDiscoveryCommand connect = (AutoDiscoveryCommand) commands.getCommand("autoDiscoveryCommand");
		ExplicitDiscoveryCommand byAddress = (ExplicitDiscoveryCommand) commands.getCommand("explicitDiscoveryCommand");
		FileDiscoveryCommand file = (FileDiscoveryCommand) commands.getCommand("fileDiscoveryCommand");
		for (AbstractCommand command : List.of(connect, byAddress, file)) {
			assertNotNull(command.getText(), command.getId());
			// A label passes only if it is non-empty and does not begin with the command id; the
			// label text is the failure message.
			assertFalse(command.getText().isEmpty() || command.getText().startsWith(command.getId()), command.getText());
			// A rough check that the button draws its text: a 10-character label needs a preferred
			// width over 10 pixels.
			assertTrue(command.createButton().getPreferredSize().width > command.getText().length(), command.getId());
		}

		// the page shows Connect once discovery has found a unit; with one found, Connect connects to it
		long end = System.currentTimeMillis() + 10000;
		// Polls every 50 ms until exactly one unit is seen or the 10-second deadline passes; the
		// assertion after the loop reports the count in either case.
		while (communicationManager.getDetectedSystems().size() != 1 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(1, communicationManager.getDetectedSystems().size());
		TSSystem found = communicationManager.getDetectedSystems().values().iterator().next();
		assertTrue(communicationManager.connect(found));
		assertTrue(communicationManager.isSystem());

		// AbstractConnectToSystemDialog.finalizeConnection: lock the unit, then read its properties
		TSPropertiesLoader.clearCachedSystemProperties();
		// Null from lockSystem and unlockSystem is taken as success. The properties are read
		// between the two calls, after the cache was cleared, so they come from this connection.
		assertNull(communicationManager.lockSystem());
		List<TSBox> boxes = TSPropertiesLoader.getSystemProperties(communicationManager).getActiveBoxes();
		assertEquals(1, boxes.size());
		assertEquals("244_VS", boxes.get(0).getHardwareVer());
		assertNull(communicationManager.unlockSystem());
	}
}
