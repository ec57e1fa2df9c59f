package com.welvotor.phoenix.commands.toolsMenu;

import com.welvotor.phoenix.ProgramContext;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welvotor.phoenix.commands.fileMenu.OpenConfigFileCommand;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.UnitType;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.sideEffects.SideEffectManager;

import java.awt.HeadlessException;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Tools > Restore All Defaults on a configuration file with two pages changed, past its Yes: the command's own work
 * (run as its progress dialog runs it) ends with its closing message, and the file holds the defaults after Save and
 * Open and keeps its units. Without a screen, the closing message's dialog can't be shown: it is seen by the
 * HeadlessException it raises.
 */
class RestoreAllDefaultsTest {

	@TempDir
	Path dir;

	@Test
	void aFileWithTwoChangedPagesGetsAllItsDefaultsBack() throws Exception {
		ClassPathXmlApplicationContext context = ProgramContext.load();
		CommunicationManager communicationManager = context.getBean("communicationManager", CommunicationManager.class);
		File file = ProgramContext.newTemplate(context, dir.resolve("all.tsd").toFile(), UnitType.HW_248vs);
		OpenConfigFileCommand open = context.getBean("openConfigFileCommand", OpenConfigFileCommand.class);
		try {
			open.openFile(file);
			DataManager data = communicationManager.getDataManager();
			// Two values away from their defaults; the checks below expect OLDEST_MSG and
			// MODENAME1 back.
			data.set("/db/VMPrefs/vmPlayOrder", "NEWEST_MSG");
			data.set("/db/mode/currentMode", "MODENAME2");

			// the confirmed dialog's runnable (AllDefaultsCommand$1), then the progress dialog's work in it
			AllDefaultsCommand command = context.getBean("allDefaultsCommand", AllDefaultsCommand.class);
			// $1 and $1$1 name AllDefaultsCommand's first anonymous class and the first anonymous
			// class inside it; adding an anonymous class ahead of them changes which class loads
			// here.
			Constructor<?> confirmed = Class.forName(AllDefaultsCommand.class.getName() + "$1").getDeclaredConstructors()[0];
			Constructor<?> work = Class.forName(AllDefaultsCommand.class.getName() + "$1$1").getDeclaredConstructors()[0];
			confirmed.setAccessible(true);
			work.setAccessible(true);
			// The work's constructor takes the confirmed runnable, and that one takes the command.
			Runnable restore = (Runnable) work.newInstance(confirmed.newInstance(command));
			// With no screen, this exception shows that the run reached its closing message.
			assertThrows(HeadlessException.class, restore::run);
			// The run ended by throwing, so side effects are switched on again before the commit
			// and reopen.
			context.getBean("sideEffectManager", SideEffectManager.class).enableSideEffects();

			data.commit();
			communicationManager.disconnect();
			open.openFile(file);
			assertEquals("OLDEST_MSG", communicationManager.getDataManager().get("/db/VMPrefs/vmPlayOrder"));
			assertEquals("MODENAME1", communicationManager.getDataManager().get("/db/mode/currentMode"));
			// the units stay: the defaults reach no read-only path
			assertEquals(UnitType.HW_248vs.getHardware(), communicationManager.getDataManager().get("/db/platform/box[1]/hardwareVer"));
			assertEquals(String.valueOf(UnitType.HW_248vs.getAnalogExtensions()), communicationManager.getDataManager().get("/db/platform/box[1]/extensions"));
		} finally {
			communicationManager.disconnect();
			// This test loads its own context, so it closes it too.
			context.close();
		}
	}
}
