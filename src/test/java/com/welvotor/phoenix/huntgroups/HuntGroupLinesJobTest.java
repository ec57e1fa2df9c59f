/*
 * Runs Hunt Groups on a new 244 VS template in two passes through the same file. The first pass
 * unticks the first line of the first hunt group in the Add or Remove Lines dialog, then commits
 * the form, saves it through the view's loader and commits the data manager. The second pass
 * reconnects and reloads, and checks that hunt group 9 keeps only its second line. Each pass must
 * open a session and clear the cached system properties before the view loads, so that it reads
 * the file as written.
 */
package com.welvotor.phoenix.huntgroups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.phoenix.ProgramContext;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.UnitType;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.awt.Component;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.richclient.application.support.DefaultViewDescriptor;

/** Hunt Groups on a new template: a line unticked in Add or Remove Lines..., then File > Save, is gone when read back. */
class HuntGroupLinesJobTest {

	@TempDir
	Path dir;

	@Test
	void aLineRemovedInTheLinesDialogIsSavedAndReadBack() throws Exception {
		ClassPathXmlApplicationContext context = ProgramContext.load();
		CommunicationManager communicationManager = context.getBean("communicationManager", CommunicationManager.class);
		File file = ProgramContext.newTemplate(context, dir.resolve("new.tsd").toFile(), UnitType.HW_244vs);
		// Pass 0 edits and saves, and pass 1 only reads back, then breaks out of the loop.
		for (int pass = 0; pass < 2; pass++) {
			assertTrue(communicationManager.connect(file));
			communicationManager.getDataManager().openSession();
			// Clears the cached properties, so pass 1 reads them from the reopened file and not
			// from pass 0.
			TSPropertiesLoader.clearCachedSystemProperties();
			HuntGroupView view = (HuntGroupView) context.getBean("huntGroupView", DefaultViewDescriptor.class).createPageComponent();
			view.createLoader().load(view.getModelObject());
			if (pass == 1) {
				assertEquals("[CO_BOX1_POS2]", HuntGroupEnum.HG_9.getCoList().toString());
				break;
			}
			// A fresh template gives hunt group 9 both lines of box 1, so removing one leaves the
			// list that pass 1 expects.
			assertEquals("[CO_BOX1_POS1, CO_BOX1_POS2]", HuntGroupEnum.HG_9.getCoList().toString());
			view.createForm();
			HuntGroupMasterForm master = (HuntGroupMasterForm) view.getChangeSetProvider();
			master.getDetailForm().setSelectedIndex(0);
			// The dialog edits the detail form's model, so the selection at index 0 above decides
			// which hunt group changes.
			HuntGroupEditLinesDialog dialog = new HuntGroupEditLinesDialog((ValidatingFormModel) master.getDetailForm().getFormModel());
			// a click on the first line's check box unticks it
			((JList<?>) ProgramContext.components(dialog.createDialogContentPane(), new ArrayList<Component>()).stream()
					.filter(JList.class::isInstance).findFirst().get()).setSelectedIndex(0);
			assertTrue(dialog.onFinish());
			// The order matters: the master form is committed into its model, the loader writes
			// the model to the data manager, and the data manager commit writes the file. Skipping
			// any step would lose the change before the reconnect.
			master.commit();
			view.createLoader().save(master);
			communicationManager.getDataManager().commit();
			communicationManager.disconnect();
		}
		// Pass 1 breaks before the disconnect inside the loop, so the connection is closed here.
		communicationManager.disconnect();
	}
}
