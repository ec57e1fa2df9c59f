package com.welvotor.phoenix.views;

import com.welvotor.phoenix.ProgramContext;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.phoenix.commands.fileMenu.newTemplate.NewTemplateCommand;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.UnitType;
import com.welvotor.phoenix.common.model.CallHandlingOptions;
import com.welvotor.phoenix.common.model.DelayedLoadable;
import com.welvotor.phoenix.common.model.RingSequence;
import com.welvotor.phoenix.common.model.RingSequenceItem;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractDelayedModelLoader;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.ringgroups.RingGroup;
import com.welvotor.phoenix.ringgroups.RingGroupCallHandlingLoader;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.richclient.application.support.DefaultViewDescriptor;

/**
 * Every view of the context loads on a file made by File > New Template..., as the view does when it is shown and
 * as its master form does for each row it selects: a path that a loader reads and the file lacks fails the load.
 * Runs in the folder that holds ApplicationFiles/ (the build's output folder), as the program does.
 */
class NewTemplateViewsLoadTest {

	private static ClassPathXmlApplicationContext context;
	private static CommunicationManager communicationManager;

	/**
	 * One folder serves the whole class. Files are named after the unit, so every test here works
	 * on HW_244vs.tsd in it.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void loadContext() {
		context = ProgramContext.load();
		communicationManager = context.getBean("communicationManager", CommunicationManager.class);
	}

	@AfterEach
	void close() {
		// This runs after a failing test too, so each test begins by connecting afresh.
		communicationManager.disconnect();
	}

	/** NewTemplateCommand's finish: copy the default template, write the chosen unit into the copy, open it. */
	private static void openNewTemplate(UnitType unit) throws Exception {
		assertTrue(communicationManager.connect(ProgramContext.newTemplate(context, dir.resolve(unit + ".tsd").toFile(), unit)));
		communicationManager.getDataManager().openSession();
		TSPropertiesLoader.clearCachedSystemProperties();
	}

	@Test
	@SuppressWarnings("unchecked")
	void everyViewLoadsItsListAndEachRowsDetailsFromANewTemplate() throws Exception {
		openNewTemplate(UnitType.HW_244vs);
		// the WelvoTor provider is on, so VoIP Numbers offers it
		assertEquals("1", communicationManager.getDataManager().get("/db/VoIP/sys/sp[0]/active"));
		List<String> failures = new ArrayList<String>();
		int views = 0;
		// Views whose page component is not an AbstractLoadableView are skipped and not counted.
		for (String name : context.getBeanNamesForType(DefaultViewDescriptor.class)) {
			Object component = context.getBean(name, DefaultViewDescriptor.class).createPageComponent();
			if (!(component instanceof AbstractLoadableView)) {
				continue;
			}
			views++;
			AbstractLoadableView<Object> view = (AbstractLoadableView<Object>) component;
			try {
				view.preLoad();
				AbstractModelLoader<Object> loader = view.createLoader();
				Object model = view.getModelObject();
				loader.load(model);
				// Only a delayed loader over a list fetches each row's detail, as selecting each
				// row in the master form does.
				if (loader instanceof AbstractDelayedModelLoader && model instanceof ObjectListHolder) {
					for (Object row : ((ObjectListHolder<?>) model).getList()) {
						((AbstractDelayedModelLoader<?>) loader).fetchDetail((DelayedLoadable) row);
					}
				}
			} catch (TSDataAccessException e) {
				// Only TSDataAccessException is collected, so one run lists every failing view.
				// Any other exception ends the test at the first view that throws it.
				failures.add(name + ": " + e.getMessage());
			}
		}
		// This guards the empty-failures check: with no views found, the loop would pass without
		// loading anything.
		assertTrue(views > 20, "views found: " + views);
		// Comparing with an empty list makes a failure print every message.
		assertEquals(new ArrayList<String>(), failures);
	}

	/**
	 * The Ring Sequence dialog (a line's or a routing group's "Ring extensions" > Edit) loads on a new template with
	 * the prefixes that CallRoutingPanel gives it and lists the extensions added; what its OK saves is read back after
	 * File > Save and opening the file again.
	 */
	@Test
	@SuppressWarnings("unchecked")
	void theRingSequenceDialogsOfALineAndARoutingGroupListTheExtensionsAndASavedSequenceIsReadBack() throws Exception {
		openNewTemplate(UnitType.HW_244vs);
		// two extensions added in the Extensions view
		communicationManager.getDataManager().set("/db/localVM[1]/box[1]/activationType", "LEXT_ENABLED_VMTYPE_VM");
		communicationManager.getDataManager().set("/db/localVM[2]/box[1]/activationType", "LEXT_ENABLED_VMTYPE_DISABLED");
		AbstractModelLoader<RingSequence> loader = context.getBean("ringSequenceLoader", AbstractModelLoader.class);
		// These are a line's distribution and a routing group's schema. The 2 is the callHandling
		// mode index, so a save lands at prefix + "/callHandling/mode[2]/extRing".
		String[] prefixes = { "/db/PSTN[2]/box[1]/dist[1]", "/db/callerID/routingSchemas[3]" };
		for (String prefix : prefixes) {
			RingSequence sequence = new RingSequence(prefix, 2);
			loader.load(sequence);
			List<RingSequenceItem> items = sequence.getAvailableExtensions();
			// Both boxes set above are listed in box order, including the one set to
			// LEXT_ENABLED_VMTYPE_DISABLED. None is selected yet.
			assertEquals("[LEXT_BOX1_POS1_RINGS1, LEXT_BOX1_POS2_RINGS1]", items.toString(), prefix);
			assertFalse(items.get(1).isSelected(), prefix);
			items.get(1).setSelected(true);
			// Sequence 3 becomes RINGS3 in the stored value, which is checked after reopening.
			items.get(1).setSequence(3);
			loader.save(sequence);
		}
		communicationManager.getDataManager().commit();
		communicationManager.disconnect();

		// This is the same file name openNewTemplate used, so it reads what the commit wrote.
		assertTrue(communicationManager.connect(dir.resolve(UnitType.HW_244vs + ".tsd").toFile()));
		communicationManager.getDataManager().openSession();
		for (String prefix : prefixes) {
			assertEquals("LEXT_BOX1_POS2_RINGS3", communicationManager.getDataManager().get(prefix + "/callHandling/mode[2]/extRing"));
			RingSequence readBack = new RingSequence(prefix, 2);
			loader.load(readBack);
			// the stored item first, then the other extension
			assertEquals("[LEXT_BOX1_POS2_RINGS3, LEXT_BOX1_POS1_RINGS1]", readBack.getAvailableExtensions().toString(), prefix);
			// Only the selected item is stored, as one value, and it comes back selected.
			assertTrue(readBack.getAvailableExtensions().get(0).isSelected(), prefix);
		}
	}

	/** A ring group's call handling whose save fails (the file was closed meanwhile) leaves the loader free for the next save. */
	@Test
	void aFailedCallHandlingSaveLeavesTheLoaderReadyForTheNextSave() throws Exception {
		openNewTemplate(UnitType.HW_244vs);
		// The loader is built by hand, not taken from the context, so its running state belongs to
		// this test alone.
		RingGroupCallHandlingLoader loader = new RingGroupCallHandlingLoader();
		loader.setCommunicationManager(communicationManager);
		CallHandlingOptions options = new RingGroup(1).getCallHandlingOptions();
		loader.load(options);
		// Closing the file between load and save makes the save throw.
		communicationManager.disconnect();
		assertThrows(TSDataAccessException.class, () -> loader.save(options));
		// After the failed save, the loader must not report a save still running.
		assertFalse(loader.isRunning());
	}
}
