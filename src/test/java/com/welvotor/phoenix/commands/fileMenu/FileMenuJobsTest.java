package com.welvotor.phoenix.commands.fileMenu;

import com.welvotor.phoenix.ProgramContext;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.phoenix.commands.fileMenu.newTemplate.NewTemplateCommand;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.UnitType;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.impl.FileDataManagerImpl;
import com.welvotor.phoenix.lext.Extension;
import com.welvotor.phoenix.lext.ExtensionPageLoader;
import com.welvotor.phoenix.model.ChangeDetails;
import com.welvotor.phoenix.model.ChangeModel;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.util.FileVersionControl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.richclient.command.ActionCommand;

/**
 * The File menu's jobs through the program's own classes as its context joins them, without a window. Runs in the
 * folder that holds ApplicationFiles/ (the build's output folder), as the program does.
 */
class FileMenuJobsTest {

	/**
	 * Loaded once for the class; every test shares this context and its communication manager, so
	 * one test's open file stays open for the next unless it is closed.
	 */
	private static ClassPathXmlApplicationContext context;
	private static CommunicationManager communicationManager;

	@TempDir
	Path dir;

	@BeforeAll
	static void loadContext() {
		context = ProgramContext.load();
		communicationManager = context.getBean("communicationManager", CommunicationManager.class);
	}

	/**
	 * Runs after every test, including the failing ones, so the next test never starts on a file a
	 * previous test left connected.
	 */
	@AfterEach
	void close() {
		// File > Close ends with this
		communicationManager.disconnect();
	}

	/** NewTemplateCommand's finish: copy the default template, then write the chosen units into the copy. */
	private File newTemplate(String name) throws Exception {
		return ProgramContext.newTemplate(context, dir.resolve(name).toFile(), UnitType.HW_244vs);
	}

	private OpenConfigFileCommand openCommand() {
		return context.getBean("openConfigFileCommand", OpenConfigFileCommand.class);
	}

	/** What the Extensions view shows: every extension slot, with the details of box 1, extension 1. */
	private Extension firstExtension() throws Exception {
		ExtensionPageLoader loader = context.getBean("extensionLoader", ExtensionPageLoader.class);
		ObjectListHolder<Extension> extensions = new ObjectListHolder<Extension>();
		loader.load(extensions);
		// A slot count other than 64 fails here, before index 0 is taken as box 1, extension 1.
		assertEquals(64, extensions.getSize());
		Extension extension = extensions.getList().get(0);
		loader.fetchDetail(extension);
		return extension;
	}

	@Test
	void newTemplateWritesTheChosenUnitIntoACopyOfTheDefaultTemplate() throws Exception {
		File file = newTemplate("new.tsd");

		FileDataManagerImpl data = new FileDataManagerImpl(file);
		data.openSession();
		assertEquals("244_VS", data.get("/db/platform/box[1]/hardwareVer"));
		assertEquals("UNIT_1", data.get("/db/System/ipConfig/proxy"));
		assertEquals("HW_NONE", data.get("/db/platform/box[2]/hardwareVer"));
	}

	@Test
	void openShowsTheExtensionsAndASavedEditReadsBackAfterCloseAndOpen() throws Exception {
		File file = newTemplate("edit.tsd");
		openCommand().openFile(file);
		assertTrue(communicationManager.isFile());
		Extension extension = firstExtension();
		// The copy starts disabled with an empty first name, so the "Ann" read after reopening can
		// only come from the saved edit.
		assertFalse(extension.isEnabled());
		assertEquals("", extension.getFirstName());

		// an edit in the Extensions view, saved as File > Save does: the view's changes, then a commit
		extension.setFirstName("Ann");
		// The change carries the extension's change-set provider index and names only firstName;
		// setting the value on the model is not itself what save receives.
		ChangeModel change = new ChangeModel(extension.getChangeSetProviderIndex());
		change.setModel(extension);
		change.addField("firstName");
		ChangeDetails changes = new ChangeDetails();
		changes.add(change);
		context.getBean("extensionLoader", ExtensionPageLoader.class).save(() -> changes);
		// Order: save the view's changes, commit, then disconnect; the reopen below reads what
		// reached the file.
		communicationManager.getDataManager().commit();
		communicationManager.disconnect();

		openCommand().openFile(file);
		assertTrue(communicationManager.isFile());
		assertEquals("Ann", firstExtension().getFirstName());
	}

	@Test
	void openingAFileThatDoesNotExistIsRefused() {
		File missing = dir.resolve("missing.tsd").toFile();
		// The file is never created: nothing stays connected, and the missing file stays missing.
		openCommand().openFile(missing);
		assertFalse(communicationManager.isConnected());
		assertFalse(missing.exists());
	}

	@Test
	void exitEndsTheProgram() {
		// An array so the anonymous manager can record the code; -1 remains if checkExit is never
		// reached.
		int[] status = { -1 };
		SecurityManager previous = System.getSecurityManager();
		// Every other permission passes, so the test can restore the previous manager; only exit
		// turns into an exception, which keeps the test JVM alive.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			ActionCommand exit = context.getBean("exitApplicationCommand", ActionCommand.class);
			assertThrows(SecurityException.class, exit::execute);
		} finally {
			// Restored in finally so later tests never run under the throwing manager.
			System.setSecurityManager(previous);
		}
		// 0 is the status exit passes to System.exit.
		assertEquals(0, status[0]);
	}

	/** File > Open of a file that is no configuration, beside the backup of an earlier conversion: the failed conversion puts the file back. */
	@Test
	void failedConversionPutsTheFileBack() throws Exception {
		File file = dir.resolve("conf.tsd").toFile();
		Files.write(file.toPath(), "not a config".getBytes());
		// An earlier conf_old.tsd is already present when the conversion is tried.
		Files.write(dir.resolve("conf_old.tsd"), "earlier backup".getBytes());
		// Any exception type counts; the test checks only where the file ends up.
		assertThrows(Exception.class, () -> FileVersionControl.convertBinaryFile(file));
		assertTrue(file.exists());
		// After the failure no conf(1).tsd is left beside the restored file.
		assertFalse(dir.resolve("conf(1).tsd").toFile().exists());
	}
}
