/*
 * Before each test, loads a fresh context, makes a 488vs new template in a per-test folder,
 * connects, opens a session and loads the VoIP configuration, so every CodecDialog is built on
 * that loaded state. The connection is closed after each test. One test expects every provider's
 * dialog to list ALL_CODECS. The other unchecks the first check box of one dialog's content pane,
 * presses Finish and checks which codecs remain.
 */
package com.welvotor.phoenix.voipconfiguration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.phoenix.ProgramContext;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.UnitType;
import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.data.CommunicationManager;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationContext;

/** VoIP Configuration > a provider > Codec Options on a file made by File > New Template...: the dialog opens on the provider's codecs. */
class CodecOptionsTest {

	private CommunicationManager communicationManager;

	/** A new template's VoIP configuration, loaded as the view loads it. */
	@BeforeEach
	void openANewTemplatesVoIPConfiguration(@TempDir Path dir) throws Exception {
		ApplicationContext context = ProgramContext.load();
		communicationManager = context.getBean("communicationManager", CommunicationManager.class);
		assertTrue(communicationManager.connect(ProgramContext.newTemplate(context, dir.resolve("a.tsd").toFile(), UnitType.HW_488vs)));
		communicationManager.getDataManager().openSession();
		// The dialogs are built only after this load, in the same order the view follows.
		context.getBean("voipConfigLoader", VoIPConfigurationLoader.class).load(new VoIPConfiguration());
	}

	@AfterEach
	void disconnect() {
		communicationManager.disconnect();
	}

	@Test
	void codecOptionsListsEachProvidersCodecsFromANewTemplate() throws Exception {
		for (ServiceProviderEnum provider : ServiceProviderEnum.values()) {
			// The provider's name is the failure message, so a failure names the provider whose
			// list differs.
			assertEquals(Arrays.asList(ServiceProviderEnum.ALL_CODECS), new CodecDialog(provider, "US", "EN").getCodecs(), provider.name());
		}
	}

	@Test
	void uncheckingThePreferredCodecDropsItFromTheSavedCodecs() throws Exception {
		CodecDialog dialog = new CodecDialog(ServiceProviderEnum.SP_1, "US", "EN");
		// the first box is G729, the preferred codec; the user unchecks it and presses Finish
		firstCheckBox(dialog.createDialogContentPane()).setSelected(false);
		assertTrue(dialog.onFinish());
		// With G729 unchecked the other three codecs remain, in the order shown.
		assertEquals(Arrays.asList("G711u", "G726", "G711a"), dialog.getCodecs());
	}

	/**
	 * Depth-first search in component order, returning the first JCheckBox found or null when
	 * there is none. A JCheckBox is itself a Container, so it is tested first. A null result would
	 * fail the caller at setSelected.
	 */
	private static JCheckBox firstCheckBox(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JCheckBox) {
				return (JCheckBox) component;
			}
			if (component instanceof Container) {
				JCheckBox box = firstCheckBox((Container) component);
				if (box != null) {
					return box;
				}
			}
		}
		return null;
	}
}
