package com.welvotor.phoenix.commands.fileMenu.saveToWelvoTor;

import com.welvotor.phoenix.ProgramContext;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.comm.api.TSSystemsManagerImpl;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.UnitType;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.impl.CommunicationManagerImpl;
import com.welvotor.phoenix.data.impl.SystemDataManagerImpl;
import com.welvotor.phoenix.lext.Extension;
import com.welvotor.phoenix.lext.ExtensionPageLoader;
import com.welvotor.phoenix.model.ChangeDetails;
import com.welvotor.phoenix.model.ChangeModel;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * File > Save to WelvoTor Unit... through the command of the program's own context, from a file with two changed
 * extensions to a stand-in unit of the same unit type on this machine.
 */
class SaveToWelvoTorJobTest {

	/**
	 * Port given to the unit through PORT_PROPERTY and used by both connections to it: the
	 * transfer target and the later re-open.
	 */
	private static final int PORT = 9464;

	/**
	 * A fresh folder per test holds both template copies.
	 */
	@TempDir
	Path dir;

	/**
	 * Both properties are cleared so later tests in the same JVM start without them;
	 * SystemDiagnosticsExportTest reads PORT_PROPERTY with a fallback of 9393 and would otherwise
	 * get this test's port.
	 */
	@AfterEach
	void stopUnit() {
		System.clearProperty(TSSystemsManagerImpl.CONFIG_PROPERTY);
		System.clearProperty(TSSystemsManagerImpl.PORT_PROPERTY);
	}

	/**
	 * Loads every extension slot but fetches details for only the first two, the ones this test
	 * edits and checks; the returned list is the holder's own, so names set on its elements are
	 * what the change models point at.
	 */
	private static List<Extension> extensions(ExtensionPageLoader loader) throws Exception {
		ObjectListHolder<Extension> extensions = new ObjectListHolder<Extension>();
		loader.load(extensions);
		loader.fetchDetail(extensions.getList().get(0));
		loader.fetchDetail(extensions.getList().get(1));
		return extensions.getList();
	}

	@Test
	void aFileWithTwoChangedExtensionsSavedToTheUnitShowsThemOnTheUnit() throws Exception {
		// Each test loads its own context, so the communicationManager and loader beans here are
		// not shared with other test classes' fields.
		ClassPathXmlApplicationContext context = ProgramContext.load();
		CommunicationManager communicationManager = context.getBean("communicationManager", CommunicationManager.class);
		ExtensionPageLoader loader = context.getBean("extensionLoader", ExtensionPageLoader.class);
		// Both copies are made from the same unit type, which is why areSystemsCompatible is
		// expected to be true further down.
		File unit = ProgramContext.newTemplate(context, dir.resolve("unit.tsd").toFile(), UnitType.HW_244vs);
		File file = ProgramContext.newTemplate(context, dir.resolve("file.tsd").toFile(), UnitType.HW_244vs);
		System.setProperty(TSSystemsManagerImpl.CONFIG_PROPERTY, unit.getPath());
		System.setProperty(TSSystemsManagerImpl.PORT_PROPERTY, String.valueOf(PORT));

		// the file open, two extensions named in the Extensions view and saved
		assertTrue(communicationManager.connect(file));
		// The session is opened before the loader reads from the file.
		communicationManager.getDataManager().openSession();
		ChangeDetails changes = new ChangeDetails();
		String[] names = { "Ann", "Bob" };
		List<Extension> extensions = extensions(loader);
		// For i = 0 and 1, extension i gets "Ann" or "Bob"; each ChangeModel marks only firstName
		// as changed, keyed by that extension's change-set provider index, and all go into one
		// ChangeDetails.
		for (int i = 0; i < names.length; i++) {
			extensions.get(i).setFirstName(names[i]);
			ChangeModel change = new ChangeModel(extensions.get(i).getChangeSetProviderIndex());
			change.setModel(extensions.get(i));
			change.addField("firstName");
			changes.add(change);
		}
		// The lambda hands save the collected changes, and commit follows in the order File > Save
		// uses.
		loader.save(() -> changes);
		communicationManager.getDataManager().commit();

		// the unit chosen in the command's dialog, then its task
		SaveToWelvoTorCommand command = context.getBean("saveToWelvoTorCommand", SaveToWelvoTorCommand.class);
		// A second manager for the unit, as communicationManager stays connected to the file
		// throughout the transfer.
		CommunicationManager target = new CommunicationManagerImpl();
		assertTrue(target.connect("127.0.0.1", PORT));
		try {
			target.getDataManager().openSession();
			// Checked before the transfer, as the command checks it before running its task.
			assertTrue(command.areSystemsCompatible(communicationManager, target));
			command.doTransfer(communicationManager, target);
			// After the transfer the unit's data manager writes its backup under BACKUP_FILE, with
			// null as the second argument, and then commits.
			target.getDataManager().createBackupFile(SystemDataManagerImpl.BACKUP_FILE, null);
			target.getDataManager().commit();
		} finally {
			// Both connections close even when an assertion fails, so communicationManager is free
			// to connect to the unit afterwards.
			target.disconnect();
			communicationManager.disconnect();
		}

		// File > Open WelvoTor Unit...
		assertTrue(communicationManager.connect("127.0.0.1", PORT));
		try {
			communicationManager.getDataManager().openSession();
			// Reloads through the unit connection; indexes 0 and 1 are the same slots edited in
			// the file.
			extensions = extensions(loader);
			assertEquals("Ann", extensions.get(0).getFirstName());
			assertEquals("Bob", extensions.get(1).getFirstName());
		} finally {
			communicationManager.disconnect();
		}
	}
}
