package com.welvotor.phoenix.ipconfiguration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.phoenix.commands.fileMenu.newTemplate.NewTemplateCommand;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.TemplateInfo;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.TemplateInfoLoader;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.UnitType;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.impl.FileDataManagerImpl;
import com.welvotor.phoenix.data.sideEffects.SideEffectManager;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationServicesLocator;

/**
 * IP Configuration > Change Proxy on a new template of two units, through the view's own loader as the context
 * joins it, without a window.
 */
class IPConfigurationJobsTest {

	private static ClassPathXmlApplicationContext context;
	private static CommunicationManager communicationManager;

	@TempDir
	Path dir;

	@BeforeAll
	static void loadContext() {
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

	@AfterEach
	void close() {
		communicationManager.disconnect();
	}

	/** File > New Template... with a 248 VS and a 240 VS, then File > Open of the new file. */
	private File openNewTemplate() throws Exception {
		TemplateInfo info = new TemplateInfo();
		info.getUnit()[0] = UnitType.HW_248vs;
		info.getUnit()[1] = UnitType.HW_240vs;
		info.setFilePath(dir.resolve("two.tsd").toString());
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
		} finally {
			sideEffectManager.enableSideEffects();
			communicationManager.disconnect();
		}
		File file = new File(info.getFilePath());
		assertTrue(communicationManager.connect(file));
		communicationManager.getDataManager().openSession();
		return file;
	}

	/** What the view shows: the loader's IPConfiguration. */
	private static IPConfiguration load() throws Exception {
		IPConfiguration ipConfiguration = new IPConfiguration();
		((IPConfigurationLoader) context.getBean("ipConfigLoader")).load(ipConfiguration);
		return ipConfiguration;
	}

	@Test
	void changeProxyOffersTheUnitsInServiceAndTheChosenUnitIsSavedAndReadBack() throws Exception {
		File file = openNewTemplate();
		IPConfiguration ipConfiguration = load();
		assertEquals("UNIT_1", ipConfiguration.getProxy());
		// the Change Proxy dialog enables the units in service only
		UnitIPInformation[] box = ipConfiguration.getBox();
		assertTrue(box[0].isActive());
		assertTrue(box[1].isActive());
		assertFalse(box[2].isActive());

		// the dialog's choice goes into the form, File > Save writes the form through the loader
		ipConfiguration.setProxy(box[1].getUnitID());
		((IPConfigurationLoader) context.getBean("ipConfigLoader")).save(ipConfiguration);
		communicationManager.getDataManager().commit();
		communicationManager.disconnect();

		assertTrue(communicationManager.connect(file));
		communicationManager.getDataManager().openSession();
		assertEquals("UNIT_2", load().getProxy());
	}
}
