/*
 * Restores the defaults of two pages on a changed configuration and checks that both changed
 * values come back. The bundled default template is opened through its own FileDataManagerImpl,
 * saved as a working copy, and the CommunicationManager bean connects to that copy; the template's
 * manager stays open as the source of default values. For each view id, DefaultConfigurationHelper
 * names the page's paths, the template fills in their values, the page's custom defaults are
 * added, and the whole bunch is written to the copy.
 */
package com.welvotor.phoenix.commands.toolsMenu;

import com.welvotor.phoenix.ProgramContext;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.phoenix.commands.fileMenu.newTemplate.NewTemplateCommand;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.FileDataManagerImpl;
import com.welvotor.phoenix.util.DefaultConfigurationHelper;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Tools > Restore Page Defaults on a changed page, as PageDefaultsCommand does it once confirmed: the page's paths
 * (by its view id) read from the default template, then the page's own defaults, written to the open configuration.
 */
class RestorePageDefaultsTest {

	@TempDir
	Path dir;

	@Test
	void aChangedPageGetsTheTemplatesValuesAndItsDefaultNumbersBack() throws Exception {
		ClassPathXmlApplicationContext context = ProgramContext.load();
		CommunicationManager communicationManager = context.getBean("communicationManager", CommunicationManager.class);
		// NEW_TEMPLATE_FILE is resolved against the working folder, so the test has to run where
		// the program's files are.
		FileDataManagerImpl template = new FileDataManagerImpl(new File(NewTemplateCommand.NEW_TEMPLATE_FILE));
		template.openSession();
		File file = dir.resolve("page.tsd").toFile();
		// Edits go to a copy in the temporary folder, so the bundled template is never changed.
		template.saveToFile(file);
		assertTrue(communicationManager.connect(file));
		try {
			DataManager data = communicationManager.getDataManager();
			data.openSession();
			// One value is changed on each of the two pages restored below.
			data.set("/db/VMPrefs/vmPlayOrder", "NEWEST_MSG");
			data.set("/db/localExt[2]/box[1]/displayName", "");

			for (String view : new String[] { "voiceMailPreferencesView", "extensionView" }) {
				// A new bunch per view, so the first page's entries are not written again with the
				// second page.
				DataBunch bunch = new DataBunch();
				for (String path : DefaultConfigurationHelper.getDefaultsForPage(view)) {
					bunch.add(bunch.createEntry(path));
				}
				// One read fills the values of every entry created from the page's paths.
				template.get(bunch);
				// Runs after the template read, so the custom defaults are added to a bunch that
				// already holds the template's values.
				DefaultConfigurationHelper.addCustomPageDefaults(view, bunch);
				data.set(bunch);
			}

			// vmPlayOrder is back to "OLDEST_MSG" and the second extension's display name reads
			// "101" after both pages are written.
			assertEquals("OLDEST_MSG", data.get("/db/VMPrefs/vmPlayOrder"));
			assertEquals("101", data.get("/db/localExt[2]/box[1]/displayName"));
		} finally {
			// Disconnects and closes the context even on failure, so the next test's
			// ProgramContext.load starts unconnected.
			communicationManager.disconnect();
			context.close();
		}
	}
}
