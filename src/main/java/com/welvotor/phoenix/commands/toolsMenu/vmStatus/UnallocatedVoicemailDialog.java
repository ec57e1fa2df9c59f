/*
 * Dialog offering to download or delete the unassigned voicemail of the whole system. It shows an
 * info label above the TaskProgressDialog task panel, which stays hidden until a command runs.
 * Download asks for a target folder and runs DownloadUnallocatedVoicemailTask, while delete runs
 * DeleteUnallocatedVoicemailTask right away. Either command hides the label and both buttons and
 * shows the task panel before calling run. The parent loadable dialog is reloaded on content-pane
 * disposal only if delete was chosen.
 */
package com.welvotor.phoenix.commands.toolsMenu.vmStatus;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.PhoenixComponentFactory;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.common.ui.TaskProgressDialog;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;

public class UnallocatedVoicemailDialog extends TaskProgressDialog {
	private static final String DEFAULT_DIRECTORY = "UnassignedVoicemail";
	private final LoadableApplicationDialog<?> loadableDialog;
	private JComponent taskPanel;
	private JComponent initialLabel;
	/**
	 * Only deleteCommand sets this to true; downloadCommand resets it to false.
	 */
	private boolean reloadDialog = false;

	public UnallocatedVoicemailDialog(LoadableApplicationDialog<?> loadableDialog) {
		super("UnallocatedVoicemailDialog.title");
		this.loadableDialog = loadableDialog;
	}
	
	@Override
	protected boolean isButtonFlowY() {
		return false;
	}
	
	@Override
	protected void postDone() {
		// After a failed task the dialog stays open showing the task output; otherwise it disposes
		// itself.
		if (!isTaskFailed()) {
			dispose();
		}
	}

	@Override
	protected void disposeDialogContentPane() {
		if (reloadDialog) {
			loadableDialog.reload();
		}
	}
	
	@Override
	protected void onAboutToShow() {
		// This relies on createDialogContentPane having created taskPanel before the dialog is
		// shown.
		taskPanel.setVisible(false);
		super.onAboutToShow();
	}
	
	@Override
	protected JComponent createDialogContentPane() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");
		initialLabel = componentFactory.createLabel("UnallocatedVoicemailDialog.info");
		builder.add(initialLabel, "spanx, hidemode 3");
		builder.row();
		taskPanel = super.createDialogContentPane();
		builder.add(taskPanel, "spanx, growx");
		return builder.getPanel();
	}
	
	private ActionCommand downloadCommand = new ActionCommand("downloadUnallocatedVoicemailCommand") {
		@Override
		protected void doExecuteCommand() {
			reloadDialog = false;
			
			JFileChooser chooser = PhoenixComponentFactory.createFileChooser();
			// The "UnassignedVoicemail" folder is created under the working directory so the
			// chooser starts there; if the chooser is cancelled, the dialog stays as it was.
			File defaultDir = new File(DEFAULT_DIRECTORY);
			defaultDir.mkdirs();
			chooser.setCurrentDirectory(defaultDir);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			int action = chooser.showSaveDialog(null);
			if (action == JFileChooser.APPROVE_OPTION) {				
				setTasks(new DownloadUnallocatedVoicemailTask(chooser.getSelectedFile()));
				initialLabel.setVisible(false);
				taskPanel.setVisible(true);
				downloadCommand.setVisible(false);
				deleteCommand.setVisible(false);
				run();				
			}
		}

	};
	
	private ActionCommand deleteCommand = new ActionCommand("deleteUnallocatedVoicemailCommand") {
		@Override
		protected void doExecuteCommand() {
			// The flag is set before the task starts, so the parent reloads on disposal even when
			// the deletion fails; no folder or confirmation is asked for.
			reloadDialog = true;
			
			setTasks(new DeleteUnallocatedVoicemailTask());
			initialLabel.setVisible(false);
			taskPanel.setVisible(true);
			downloadCommand.setVisible(false);
			deleteCommand.setVisible(false);
			run();				
		}
	};
	
	@Override
	protected AbstractCommand[] getCommandGroupMembers() {
		return new AbstractCommand[] { downloadCommand, deleteCommand, getCancelCommand() };
	}
	
}
