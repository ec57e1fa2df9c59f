package com.welvotor.phoenix.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.phoenix.commands.fileMenu.newTemplate.NewTemplateCommand;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.TemplateInfo;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.TemplateInfoLoader;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.UnitType;
import com.welvotor.phoenix.common.model.DelayedLoadable;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.FileDataManagerImpl;
import com.welvotor.phoenix.data.sideEffects.SideEffectManager;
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
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationServicesLocator;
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
		// as ApplicationLauncher does, less the look and feel (it needs a screen)
		context = new ClassPathXmlApplicationContext(new String[] { "/context/richclient-application-context.xml" }, false);
		context.addBeanFactoryPostProcessor(factory -> ((BeanDefinitionRegistry) factory).removeBeanDefinition("lookAndFeelConfigurer"));
		ApplicationServicesLocator.load(new ApplicationServicesLocator(context));
		context.refresh();
		ApplicationServicesLocator.load(context.getBean("applicationServices", ApplicationServicesLocator.class));
		Application application = context.getBean("application", Application.class);
		Application.load(application);
		application.setApplicationContext(context);
		communicationManager = context.getBean("communicationManager", CommunicationManager.class);
	}

	@AfterAll
	static void close() {
		communicationManager.disconnect();
	}

	/** NewTemplateCommand's finish: copy the default template, write the chosen unit into the copy, open it. */
	private static void openNewTemplate(UnitType unit) throws Exception {
		TemplateInfo info = new TemplateInfo();
		info.getUnit()[0] = unit;
		info.setFilePath(dir.resolve(unit + ".tsd").toString());
		SideEffectManager sideEffectManager = context.getBean("sideEffectManager", SideEffectManager.class);
		sideEffectManager.disableSideEffects();
		try {
			FileDataManagerImpl template = new FileDataManagerImpl(new File(NewTemplateCommand.NEW_TEMPLATE_FILE));
			template.openSession();
			template.saveToFile(new File(info.getFilePath()));
			assertTrue(communicationManager.connect(new File(info.getFilePath())));
			communicationManager.getDataManager().openSession();
			new TemplateInfoLoader(communicationManager).save(info);
			communicationManager.getDataManager().closeSession(true);
			communicationManager.getDataManager().openSession();
		} finally {
			sideEffectManager.enableSideEffects();
		}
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
