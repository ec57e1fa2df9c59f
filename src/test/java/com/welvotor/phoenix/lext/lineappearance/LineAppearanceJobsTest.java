/*
 * Runs Extensions > Configure Keys for extension 1 on box 1 of a new 244 VS template. The helper
 * show connects to the file and opens a session. It loads the available resources, then the
 * extension's 64 keys, and builds the dialog's form. The test puts an unused resource on key 5,
 * saves through the loader and commits. Then it calls show again on the same file to check that
 * the key came back.
 */
package com.welvotor.phoenix.lext.lineappearance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.phoenix.ProgramContext;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.UnitType;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.lext.IPExtensionDetails;
import com.welvotor.phoenix.lext.PhoneModelEnum;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.richclient.form.FormModelHelper;

/** Extensions > Configure Keys... on a new template: the dialog's form is made, a key changed is saved and read back. */
class LineAppearanceJobsTest {

	@TempDir
	Path dir;

	@Test
	void aKeyChangedIsSavedAndReadBack() throws Exception {
		ClassPathXmlApplicationContext context = ProgramContext.load();
		CommunicationManager communicationManager = context.getBean("communicationManager", CommunicationManager.class);
		File file = ProgramContext.newTemplate(context, dir.resolve("new.tsd").toFile(), UnitType.HW_244vs);
		LineAppearance keys = show(context, communicationManager, file);
		// Takes the first resource that exists and is not already on any key, so the saved value
		// differs from what the template had and a failed save would show.
		LineAppearanceResource chosen = LineAppearanceDataFactory.getInstance().getLineAppearanceResources().stream()
				.filter(r -> r.hasResource() && !keys.getKeyValues().contains(r)).findFirst().get();
		keys.getKeyValues().set(5, chosen);
		LineAppearanceLoader loader = context.getBean("lineAppearanceLoader", LineAppearanceLoader.class);
		loader.save(keys);
		communicationManager.getDataManager().commit();
		communicationManager.disconnect();
		// Reconnects to the committed file, so the comparison tests what was written to disk; it
		// relies on LineAppearanceResource equality.
		assertEquals(chosen, show(context, communicationManager, file).getKeyValues().get(5));
		communicationManager.disconnect();
	}

	/** The dialog's preLoad and load: the resources the keys may take, then the extension's keys. */
	private static LineAppearance show(ClassPathXmlApplicationContext context, CommunicationManager communicationManager, File file) throws Exception {
		assertTrue(communicationManager.connect(file));
		communicationManager.getDataManager().openSession();
		// Resources are loaded before the keys, as the dialog's preLoad does; the list passed in
		// is not inspected.
		context.getBean("lineAppearanceResourceLoader", LineAppearanceResourceLoader.class).load(new ArrayList<>());
		LineAppearance keys = new LineAppearance(PhoneModelEnum.AASTRA_480I, IPExtensionDetails.Location.LOC_INTERNAL);
		keys.setExtId(1);
		keys.setBoxId(1);
		context.getBean("lineAppearanceLoader", LineAppearanceLoader.class).load(keys);
		// The 480i with an internal location has 64 key slots, so index 5 set by the caller is in
		// range.
		assertEquals(64, keys.getKeyValues().size());
		// the dialog's form, with its key label layouts
		new LineAppearanceForm(FormModelHelper.createFormModel(keys), new LineAppearanceFormProperties(keys.getPhoneModel(), keys.getLocation()));
		return keys;
	}
}
