package com.welvotor.phoenix.commands;

import com.welvotor.phoenix.ProgramContext;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.comm.api.TSSystemsManagerImpl;
import com.welvotor.phoenix.commands.fileMenu.OpenConfigFileCommand;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.NewTemplateCommand;
import com.welvotor.phoenix.commands.optionsMenu.setTimeDate.SystemTimeModel;
import com.welvotor.phoenix.commands.optionsMenu.setTimeDate.SystemTimeModelLoader;
import com.welvotor.phoenix.commands.optionsMenu.transferPreferences.BusyAction;
import com.welvotor.phoenix.commands.optionsMenu.transferPreferences.TransferPreferecesLoader;
import com.welvotor.phoenix.commands.optionsMenu.transferPreferences.TransferPreferences;
import com.welvotor.phoenix.commands.optionsMenu.transferPreferences.TransferPreferencesForm;
import com.welvotor.phoenix.commands.optionsMenu.voipTrunking.VoIPTrunking;
import com.welvotor.phoenix.commands.optionsMenu.voipTrunking.VoIPTrunkingLoader;
import com.welvotor.phoenix.commands.toolsMenu.callLoggingOutput.CallLog;
import com.welvotor.phoenix.commands.toolsMenu.callLoggingOutput.CallLogForm;
import com.welvotor.phoenix.commands.toolsMenu.callLoggingOutput.CallLogLoader;
import com.welvotor.phoenix.commands.toolsMenu.callLoggingOutput.TypeEnum;
import com.welvotor.phoenix.commands.toolsMenu.callLoggingOutput.UnitEnum;
import com.welvotor.phoenix.commands.toolsMenu.terminalWindow.ConsoleDocument;
import com.welvotor.phoenix.commands.toolsMenu.terminalWindow.ConsoleWindow;
import com.welvotor.phoenix.commands.troubleshootingMenu.voipTroubleshooting.VoIPTroubleshooting;
import com.welvotor.phoenix.commands.troubleshootingMenu.voipTroubleshooting.VoIPTroubleshootingForm;
import com.welvotor.phoenix.commands.troubleshootingMenu.voipTroubleshooting.VoIPTroubleshootingLoader;
import com.welvotor.phoenix.common.ui.PhoenixAnalogClock;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.portConflict.PortInfo;
import com.welvotor.phoenix.portConflict.PortsInUseCacher;
import com.welvotor.model.TimeZoneLibrary;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.binding.validation.ValidationMessage;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The Options, Tools and Troubleshooting dialogs' jobs through their own loaders and forms, as the dialogs run them,
 * without a window: on a new template file (saved and opened again) and on the stand-in unit serving a new template.
 */
class MenuDialogsJobsTest {

	private static final int PORT = 9428;

	private static ClassPathXmlApplicationContext context;
	private static CommunicationManager communicationManager;

	@TempDir
	static Path dir;

	@BeforeAll
	static void loadContext() throws Exception {
		context = ProgramContext.load();
		communicationManager = context.getBean("communicationManager", CommunicationManager.class);
	}

	@AfterEach
	void close() {
		communicationManager.disconnect();
	}

	private static File newTemplate(String name) throws Exception {
		File file = dir.resolve(name).toFile();
		Files.copy(new File(NewTemplateCommand.NEW_TEMPLATE_FILE).toPath(), file.toPath());
		return file;
	}

	private static void openFile(File file) {
		context.getBean("openConfigFileCommand", OpenConfigFileCommand.class).openFile(file);
		assertTrue(communicationManager.isFile());
	}

	/** File > Open WelvoTor Unit... on the stand-in unit serving a new template. */
	private static void connectToUnit() throws Exception {
		System.setProperty(TSSystemsManagerImpl.CONFIG_PROPERTY, newTemplate("unit-" + System.nanoTime() + ".tsd").getPath());
		System.setProperty(TSSystemsManagerImpl.PORT_PROPERTY, String.valueOf(PORT));
		assertTrue(communicationManager.connect("127.0.0.1", PORT));
		communicationManager.getDataManager().openSession();
		TSPropertiesLoader.clearCachedSystemProperties();
	}

	private static <T> T load(AbstractModelLoader<T> loader, T model) throws Exception {
		loader.setCommunicationManager(communicationManager);
		loader.load(model);
		return model;
	}

	private static <T> void save(AbstractModelLoader<T> loader, T model) throws Exception {
		loader.setCommunicationManager(communicationManager);
		loader.save(model);
	}

	private static String onUnit(String path) throws Exception {
		return communicationManager.getConnectedSystem().get(path).get("value");
	}

	/** Options > Transfer Preferences: the form takes the file's values, OK saves a change, File > Save keeps it. */
	@Test
	void anOptionsChangeIsSavedToTheFileAndSeenAfterOpeningItAgain() throws Exception {
		File file = newTemplate("options.tsd");
		openFile(file);
		TransferPreferences preferences = load(new TransferPreferecesLoader(), new TransferPreferences());
		TransferPreferencesForm form = new TransferPreferencesForm(preferences);
		form.getControl();
		assertFalse(form.hasErrors());

		form.getFormModel().getValueModel("localBusyAct").setValue(BusyAction.BUSY);
		form.commit();
		save(new TransferPreferecesLoader(), preferences);
		communicationManager.getDataManager().commit();
		communicationManager.disconnect();

		openFile(file);
		assertEquals(BusyAction.BUSY, load(new TransferPreferecesLoader(), new TransferPreferences()).getLocalBusyAct());
	}

	/** Tools > Call Logging Output on the unit: its form opens on the unit's values, a change is sent to the unit. */
	@Test
	void callLoggingOutputIsSentToTheUnit() throws Exception {
		connectToUnit();
		CallLog callLog = load(new CallLogLoader(), new CallLog());
		assertEquals(TypeEnum.CDR_DEACTIVATED, callLog.getType());
		new CallLogForm(callLog).getControl();

		callLog.setType(TypeEnum.CDR_FILE);
		callLog.setLocation(UnitEnum._UNIT1);
		save(new CallLogLoader(), callLog);
		communicationManager.getDataManager().commit();
		assertEquals("CDR_FILE_UNIT1", onUnit("/db/System/callLogging/typeLocation"));
	}

	/** Options > Set Time/Date on the unit: the unit's clock and time zone are shown, a new time zone goes to the unit. */
	@Test
	void setTimeDateSendsTheTimeZoneToTheUnit() throws Exception {
		connectToUnit();
		SystemTimeModel time = load(new SystemTimeModelLoader(), new SystemTimeModel());
		assertNotNull(time.getRunningCalendar());
		assertNotNull(time.getTimeZone());

		TimeZoneLibrary zone = TimeZoneLibrary.getTimeZones()[3];
		time.setTimeZone(zone);
		save(new SystemTimeModelLoader(), time);
		String config = onUnit("/db/System/time/timeConfig");
		assertTrue(config.contains("_TIME_ZONE" + zone.getIndex() + "_"), config);
	}

	/**
	 * Troubleshooting > VoIP Troubleshooting: its form, made (as the dialog makes it) before the load, checks the
	 * loaded ports, not the empty ones; an emptied port is answered in words; a new port is saved and read back.
	 */
	@Test
	void voipTroubleshootingChecksTheLoadedPortsAndSavesANewOne() throws Exception {
		File file = newTemplate("voip.tsd");
		openFile(file);
		VoIPTroubleshooting voip = new VoIPTroubleshooting();
		VoIPTroubleshootingForm form = new VoIPTroubleshootingForm(voip);
		load(new VoIPTroubleshootingLoader(), voip);
		List<JTextField> ports = new ArrayList<JTextField>();
		for (Component component : ProgramContext.components(form.getControl(), new ArrayList<Component>())) {
			if (component instanceof JTextField) {
				ports.add((JTextField) component);
			}
		}
		assertEquals("5060", ports.get(0).getText());
		assertFalse(form.hasErrors());

		ports.get(0).setText("");
		assertTrue(form.hasErrors());
		List<String> messages = new ArrayList<String>();
		for (ValidationMessage message : form.getFormModel().getValidationResults().getMessages()) {
			messages.add(message.getMessage());
		}
		assertEquals(List.of("SIP port is required"), messages);

		ports.get(0).setText("5070");
		assertFalse(form.hasErrors());
		form.commit();
		save(new VoIPTroubleshootingLoader(), voip);
		communicationManager.getDataManager().commit();
		communicationManager.disconnect();
		openFile(file);
		assertEquals(5070, load(new VoIPTroubleshootingLoader(), new VoIPTroubleshooting()).getSipPort());
	}

	/** Tools > Terminal Window: Shift+Tab pressed on a typed command before any Tab leaves the command as typed. */
	@Test
	void shiftTabBeforeAnyTabKeepsTheTypedCommand() throws Exception {
		ConsoleDocument console = new ConsoleDocument(new ConsoleWindow() {
			public void notifyEnter(String line) {
			}

			public void notifyEnterComplete() {
			}

			public void notifyTab(String parm, int index) {
			}

			public void setCaretPosition(Integer pos) {
			}
		});
		console.insertString(console.getLength(), "get /db/Sys", null);
		console.handleTab(true);
		assertEquals("WelvoTor> get /db/Sys", console.getText(0, console.getLength()));
	}

	/** Options > VoIP Trunking: a new SIP port moves the SIP port the unit lists, so a port beside the old one is free. */
	@Test
	void aNewTrunkSipPortLeavesThePortsBesideTheOldOneFree() throws Exception {
		File ports = dir.resolve("ports.xml").toFile();
		Files.writeString(ports.toPath(), "<ports><port-info appName=\"SIP\" minPort=\"5060\" protocol=\"udp\"/></ports>");
		PortsInUseCacher.getInstance().parsePortsXmlFile(1, ports);
		openFile(newTemplate("trunking.tsd"));
		VoIPTrunking trunking = load(new VoIPTrunkingLoader(), new VoIPTrunking());
		trunking.setSipPort(5090);
		save(new VoIPTrunkingLoader(), trunking);
		assertNull(PortsInUseCacher.getInstance().conflicts(new PortInfo("SIPEXT_SIPPORT_START", 5062, PortInfo.Protocol.UDP)));
		assertNotNull(PortsInUseCacher.getInstance().conflicts(new PortInfo("SIPEXT_SIPPORT_START", 5090, PortInfo.Protocol.UDP)));
	}

	/** A port that on a unit of two boxes only the second box lists as in use conflicts with a new setting. */
	@Test
	void aPortInUseOnTheSecondBoxConflicts() throws Exception {
		File first = dir.resolve("ports1.xml").toFile();
		File second = dir.resolve("ports2.xml").toFile();
		Files.writeString(first.toPath(), "<ports><port-info appName=\"SIP\" minPort=\"5060\" protocol=\"udp\"/></ports>");
		Files.writeString(second.toPath(), "<ports><port-info appName=\"TFTP\" minPort=\"69\" protocol=\"udp\"/></ports>");
		PortsInUseCacher.getInstance().parsePortsXmlFile(1, first);
		PortsInUseCacher.getInstance().parsePortsXmlFile(2, second);
		assertNotNull(PortsInUseCacher.getInstance().conflicts(new PortInfo("SIPEXT_SIPPORT_START", 69, PortInfo.Protocol.UDP)));
	}

	/** Tools > Reboot WelvoTor Unit... > Set Time...: its clock, laid out 280 wide and 250 high, turns about the middle. */
	@Test
	void theClockOfAWiderPanelIsDrawnAboutItsMiddle() {
		PhoenixAnalogClock clock = new PhoenixAnalogClock(Calendar.getInstance(), 100);
		clock.setSize(280, 250);
		BufferedImage image = new BufferedImage(280, 250, BufferedImage.TYPE_INT_ARGB);
		clock.paint(image.getGraphics());
		assertEquals(0xFF000000, image.getRGB(140, 125));
	}
}
