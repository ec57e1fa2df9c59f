package com.welvotor.phoenix.rext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.phoenix.ProgramContext;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.UnitType;
import com.welvotor.phoenix.commands.troubleshootingMenu.telephoneLinesAudio.PSTN;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.support.DefaultApplicationWindow;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.application.support.DefaultViewDescriptor;

/** Remote Extensions opens while hunt group 9, the one its extensions connect using, has no lines left. */
class RemoteExtensionConnectUsingTest {

	/**
	 * JUnit makes a fresh folder for each test, so the new template written into it never carries
	 * over between runs.
	 */
	@TempDir
	Path dir;

	@Test
	void connectUsingOffersOnlyHuntGroupsWithLines() throws Exception {
		ClassPathXmlApplicationContext context = ProgramContext.load();
		CommunicationManager communicationManager = context.getBean("communicationManager", CommunicationManager.class);
		assertTrue(communicationManager.connect(ProgramContext.newTemplate(context, dir.resolve("new.tsd").toFile(), UnitType.HW_244vs)));
		communicationManager.getDataManager().openSession();
		// The cached properties would otherwise belong to whatever file was open before, not to
		// the new template just connected.
		TSPropertiesLoader.clearCachedSystemProperties();
		// the window's commands, without its frame (the voicemail tab takes its load command from them)
		Application.instance().getWindowManager().setActiveWindow(new DefaultApplicationWindow() {
			final CommandManager commands = getAdvisor().createWindowCommandManager(this);
			public CommandManager getCommandManager() {
				return commands;
			}
		});
		RemoteExtensionView view = (RemoteExtensionView) context.getBean("remoteExtensionView", DefaultViewDescriptor.class).createPageComponent();
		view.createLoader().load(view.getModelObject());
		// Hunt Groups: Add or Remove Lines... > Deselect all on hunt group 9
		List<PSTN> lines = HuntGroupEnum.HG_9.getCoList();
		// HuntGroupEnum constants hold shared state for the whole JVM, so this empty line list
		// stays in force for every later test until it is put back.
		HuntGroupEnum.HG_9.setCoList(List.of());
		try {
			view.createForm();
			var detail = ((RemoteExtensionMasterForm) view.getChangeSetProvider()).getDetailForm();
			JComboBox<?> connectUsing = combo(detail.getControl());
			// Selecting the first row makes the detail form show an extension, which fills the
			// combo from the hunt groups that have lines.
			detail.setSelectedIndex(0);
			// the form's own list: the hunt groups with lines, none here (not every hunt group, nor HG_NONE)
			assertEquals(0, connectUsing.getItemCount());
		} finally {
			// Restoring in finally puts hunt group 9's lines back even when an assertion above
			// fails.
			HuntGroupEnum.HG_9.setCoList(lines);
			// Clearing the active window keeps later tests from using this window's command
			// manager.
			Application.instance().getWindowManager().setActiveWindow(null);
			communicationManager.disconnect();
		}
	}

	/** The combo box after the "Connect using" label. */
	private static JComboBox<?> combo(Container container) {
		Component[] children = container.getComponents();
		JComboBox<?> found = null;
		// This is a depth-first search that stops at the first match, so only the first "Connect
		// using" label in the tree counts.
		for (int i = 0; i < children.length && found == null; i++) {
			if (children[i] instanceof JLabel && "Connect using".equals(((JLabel) children[i]).getText())) {
				// The combo must be the label's next sibling in the same container.
				found = (JComboBox<?>) children[i + 1];
			} else if (children[i] instanceof Container) {
				found = combo((Container) children[i]);
			}
		}
		// This is null when no "Connect using" label is found anywhere under the container.
		return found;
	}
}
