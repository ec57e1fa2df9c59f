package com.welvotor.phoenix.voipnumbers;

import com.welvotor.phoenix.ProgramContext;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.phoenix.commands.fileMenu.OpenConfigFileCommand;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.UnitType;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.model.ChangeDetails;
import com.welvotor.phoenix.model.ChangeModel;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.io.File;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.DefaultMessageSourceResolvable;

/**
 * The VoIP Numbers view's save and the number field of the Add Extension and Add Ring Group dialogs, through the
 * program's own classes as its context joins them, without a window (as FileMenuJobsTest loads it).
 */
class NumberViewsJobsTest {

	private static ClassPathXmlApplicationContext context;
	private static CommunicationManager communicationManager;

	/**
	 * The folder is per test, so each test's new.tsd sits in a folder of its own.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void loadContext() {
		context = ProgramContext.load();
		communicationManager = context.getBean("communicationManager", CommunicationManager.class);
	}

	@AfterEach
	void close() {
		communicationManager.disconnect();
	}

	private File newTemplate() throws Exception {
		return ProgramContext.newTemplate(context, dir.resolve("new.tsd").toFile(), UnitType.HW_244vs);
	}

	private VoIPNumber firstNumber(File file) throws Exception {
		// The file is opened only through the File > Open command bean; no openSession or cache
		// clear is done here.
		context.getBean("openConfigFileCommand", OpenConfigFileCommand.class).openFile(file);
		ObjectListHolder<VoIPNumber> numbers = new ObjectListHolder<VoIPNumber>();
		VoIPNumberLoader loader = context.getBean("voipNumberLoader", VoIPNumberLoader.class);
		// A file with no numbers makes get(0) below throw IndexOutOfBoundsException.
		loader.load(numbers);
		// selecting the row in the view fetches its details
		VoIPNumber number = numbers.getList().get(0);
		loader.fetchDetail(number);
		number.setFullyLoaded(true);
		return number;
	}

	@Test
	void anEnabledVoIPNumberIsSavedAndReadBack() throws Exception {
		File file = newTemplate();
		VoIPNumber number = firstNumber(file);
		// A new template's first number starts disabled, so reading back true shows the save took
		// effect.
		assertFalse(number.isEnabled());

		// the view's edit, saved as File > Save does: the view's changes, then a commit
		number.setEnabled(true);
		number.setDigits("5551234");
		ChangeModel change = new ChangeModel(0);
		change.setModel(number);
		// The field names are the number's property names, matching the two values set above.
		change.addField("enabled");
		change.addField("digits");
		ChangeDetails changes = new ChangeDetails();
		changes.add(change);
		context.getBean("voipNumberLoader", VoIPNumberLoader.class).save(() -> changes);
		communicationManager.getDataManager().commit();
		// Disconnecting makes the read back open the file again and see what the commit wrote.
		communicationManager.disconnect();

		VoIPNumber readBack = firstNumber(file);
		assertTrue(readBack.isEnabled());
		assertEquals("5551234", readBack.getDigits());
	}

	@Test
	void theNumberFieldOfAnExtensionOrRingGroupIsLabelledAsANumber() {
		// a form's label of "displayName" is looked up under its form id first, then the property alone
		for (String formId : new String[] { "ExtensionDetails", "RingGroups" }) {
			// The codes are tried in order. With no default message, a label found under neither
			// code makes getMessage throw NoSuchMessageException.
			DefaultMessageSourceResolvable label = new DefaultMessageSourceResolvable(
					new String[] { formId + ".displayName.label", "displayName.label" });
			assertEquals("Number", context.getMessage(label, Locale.getDefault()));
		}
	}
}
