/*
 * Makes two passes over one new-template file. The first pass loads Prompted Call Back through its
 * view's loader and sets hunt groups HG_83 then HG_81 plus the HG80 enforce-rules flag. It saves
 * them as a change naming both fields, commits and disconnects. The second pass reconnects, loads
 * again and expects both values back. Each pass builds a fresh view, model and loader, so the
 * read-back cannot come from objects left by the first pass.
 */
package com.welvotor.phoenix.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.phoenix.ProgramContext;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.UnitType;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ChangeDetails;
import com.welvotor.phoenix.model.ChangeModel;
import com.welvotor.phoenix.promptedcallback.PromptedCallBack;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.richclient.application.support.DefaultViewDescriptor;

/** Prompted Call Back's hunt group options (the Edit button's dialog writes them) on a new template: saved, read back. */
class HuntGroupOptionsJobTest {

	/**
	 * An instance field, so each test gets its own folder.
	 */
	@TempDir
	Path dir;

	@Test
	@SuppressWarnings("unchecked")
	void huntGroupOptionsChosenAreReadBack() throws Exception {
		ClassPathXmlApplicationContext context = ProgramContext.load();
		CommunicationManager communicationManager = context.getBean("communicationManager", CommunicationManager.class);
		File file = ProgramContext.newTemplate(context, dir.resolve("new.tsd").toFile(), UnitType.HW_244vs);
		AbstractModelLoader<PromptedCallBack> loader = null;
		// Pass 0 writes and pass 1 reads; the break ends the loop before the write steps run a
		// second time.
		for (int pass = 0; pass < 2; pass++) {
			assertTrue(communicationManager.connect(file));
			communicationManager.getDataManager().openSession();
			// Cleared on every pass so that the cached properties come from the file just opened.
			TSPropertiesLoader.clearCachedSystemProperties();
			AbstractLoadableView<PromptedCallBack> view = (AbstractLoadableView<PromptedCallBack>) context.getBean("promptedCallBackView", DefaultViewDescriptor.class).createPageComponent();
			view.preLoad();
			loader = view.createLoader();
			PromptedCallBack callBack = view.getModelObject();
			loader.load(callBack);
			if (pass == 1) {
				// The groups were set as 83, 81 but must come back as 81, 83, so the order set is
				// not the order read.
				assertEquals(Arrays.asList(HuntGroupEnum.HG_81, HuntGroupEnum.HG_83), callBack.getHuntGroupOptions().getSelectedHuntGroups());
				assertTrue(callBack.getHuntGroupOptions().isHg80EnforceRules());
				break;
			}
			callBack.getHuntGroupOptions().setSelectedHuntGroups(Arrays.asList(HuntGroupEnum.HG_83, HuntGroupEnum.HG_81));
			callBack.getHuntGroupOptions().setHg80EnforceRules(true);
			// Only the fields added below, named as dotted paths from the model, make up this
			// change.
			ChangeModel change = new ChangeModel(0);
			change.setModel(callBack);
			change.addField("huntGroupOptions.selectedHuntGroups");
			change.addField("huntGroupOptions.hg80EnforceRules");
			ChangeDetails changes = new ChangeDetails();
			changes.add(change);
			loader.save(() -> changes);
			// The loader's save is followed by a commit; the second pass relies on the file
			// holding the values once this has run.
			communicationManager.getDataManager().commit();
			communicationManager.disconnect();
		}
		// Needed because the break skips the disconnect inside the loop on the read pass.
		communicationManager.disconnect();
	}
}
