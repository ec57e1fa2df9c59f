package com.welvotor.phoenix.ipconfiguration;

import com.welvotor.phoenix.ProgramContext;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.phoenix.commands.fileMenu.newTemplate.UnitType;
import com.welvotor.phoenix.data.CommunicationManager;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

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
		context = ProgramContext.load();
		communicationManager = context.getBean("communicationManager", CommunicationManager.class);
	}

	@AfterEach
	void close() {
		communicationManager.disconnect();
	}

	/** File > New Template... with a 248 VS and a 240 VS, then File > Open of the new file. */
	private File openNewTemplate() throws Exception {
		File file = ProgramContext.newTemplate(context, dir.resolve("two.tsd").toFile(), UnitType.HW_248vs, UnitType.HW_240vs);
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
