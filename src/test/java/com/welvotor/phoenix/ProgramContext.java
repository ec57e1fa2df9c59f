package com.welvotor.phoenix;

import com.welvotor.phoenix.commands.fileMenu.newTemplate.NewTemplateCommand;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.TemplateInfo;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.TemplateInfoLoader;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.UnitType;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.impl.FileDataManagerImpl;
import com.welvotor.phoenix.data.sideEffects.SideEffectManager;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.List;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationServicesLocator;

/**
 * The program's context for tests without a window, and the file that File > New Template... makes. Tests run beside
 * ApplicationFiles/ (the build's output folder), as the program does.
 */
public final class ProgramContext {

	private ProgramContext() {
	}

	/** As ApplicationLauncher loads it, less the look and feel (it needs a screen). */
	public static ClassPathXmlApplicationContext load() {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(new String[] { "/context/richclient-application-context.xml" }, false);
		context.addBeanFactoryPostProcessor(factory -> ((BeanDefinitionRegistry) factory).removeBeanDefinition("lookAndFeelConfigurer"));
		ApplicationServicesLocator.load(new ApplicationServicesLocator(context));
		context.refresh();
		ApplicationServicesLocator.load(context.getBean("applicationServices", ApplicationServicesLocator.class));
		Application application = context.getBean("application", Application.class);
		Application.load(application);
		application.setApplicationContext(context);
		return context;
	}

	/** NewTemplateCommand's finish: copy the default template, then write the chosen units into the copy. */
	public static File newTemplate(ApplicationContext context, File file, UnitType... units) throws Exception {
		TemplateInfo info = new TemplateInfo();
		System.arraycopy(units, 0, info.getUnit(), 0, units.length);
		info.setFilePath(file.getPath());
		CommunicationManager communicationManager = context.getBean("communicationManager", CommunicationManager.class);
		SideEffectManager sideEffectManager = context.getBean("sideEffectManager", SideEffectManager.class);
		sideEffectManager.disableSideEffects();
		try {
			FileDataManagerImpl template = new FileDataManagerImpl(new File(NewTemplateCommand.NEW_TEMPLATE_FILE));
			template.openSession();
			template.saveToFile(file);
			if (!communicationManager.connect(file)) {
				throw new IllegalStateException("the new file does not open: " + file);
			}
			communicationManager.getDataManager().openSession();
			new TemplateInfoLoader(communicationManager).save(info);
			communicationManager.getDataManager().closeSession(true);
		} finally {
			sideEffectManager.enableSideEffects();
			communicationManager.disconnect();
		}
		return file;
	}

	/** Every component in the container, depth first, added to the list. */
	public static List<Component> components(Container container, List<Component> all) {
		for (Component component : container.getComponents()) {
			all.add(component);
			if (component instanceof Container) {
				components((Container) component, all);
			}
		}
		return all;
	}
}
