package com.welvotor.phoenix.views;

import com.welvotor.phoenix.ProgramContext;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.phoenix.commands.fileMenu.newTemplate.NewTemplateCommand;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.UnitType;
import com.welvotor.phoenix.common.model.DelayedLoadable;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractDelayedModelLoader;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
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

	@TempDir
	static Path dir;

	@BeforeAll
	static void loadContext() {
		context = ProgramContext.load();
		communicationManager = context.getBean("communicationManager", CommunicationManager.class);
	}

	@AfterAll
	static void close() {
		communicationManager.disconnect();
	}

	/** NewTemplateCommand's finish: copy the default template, write the chosen unit into the copy, open it. */
	private static void openNewTemplate(UnitType unit) throws Exception {
		assertTrue(communicationManager.connect(ProgramContext.newTemplate(context, dir.resolve(unit + ".tsd").toFile(), unit)));
		communicationManager.getDataManager().openSession();
	}

	@Test
	@SuppressWarnings("unchecked")
	void everyViewLoadsItsListAndEachRowsDetailsFromANewTemplate() throws Exception {
		openNewTemplate(UnitType.HW_244vs);
		List<String> failures = new ArrayList<String>();
		int views = 0;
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
				if (loader instanceof AbstractDelayedModelLoader && model instanceof ObjectListHolder) {
					for (Object row : ((ObjectListHolder<?>) model).getList()) {
						((AbstractDelayedModelLoader<?>) loader).fetchDetail((DelayedLoadable) row);
					}
				}
			} catch (TSDataAccessException e) {
				failures.add(name + ": " + e.getMessage());
			}
		}
		assertTrue(views > 20, "views found: " + views);
		assertEquals(new ArrayList<String>(), failures);
	}
}
