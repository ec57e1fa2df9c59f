/*
 * Dialog that offers Download, Delete and Cancel for a single voicemail. Until the user chooses,
 * only an info label is shown. Either choice installs its task, swaps the label for the task
 * progress panel, hides both choice buttons and runs the task. When the task finishes, the dialog
 * closes itself unless the task failed, in which case it stays open.
 */
package com.welvotor.ui.commands.toolsMenu.memoryUsage;

import com.welvotor.model.GeneralVM;
import com.welvotor.model.LocalVM;
import com.welvotor.model.RemoteVM;
import com.welvotor.model.Voicemail;
import com.welvotor.model.VoicemailStats;
import com.welvotor.phoenix.common.ui.TaskProgressDialog;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.PhoenixComponentFactory;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;

/**
 * Dialog prompting user whether they want to download or delete a voicemail
 */
public class DownloadOrDeleteVoicemailDialog extends TaskProgressDialog {

	/**
	 * Both actions are built in the constructor from the voicemail's type and IDs, so an
	 * unsupported voicemail class makes the constructor throw.
	 */
	private final ActionCommand downloadCommand;
	private final ActionCommand deleteCommand;
	/**
	 * Set in createDialogContentPane; onAboutToShow and both actions depend on that having run
	 * first.
	 */
	private JComponent taskPanel;
	private JComponent initialLabel;

	public DownloadOrDeleteVoicemailDialog(VoicemailStats stats) {
		super("DownloadOrDeleteVoicemailDialog.title");
		Voicemail voicemail = stats.getVoicemail();
		this.downloadCommand = new DownloadVoicemailAction(voicemail);
		this.deleteCommand = new DeleteVoicemailAction(voicemail);
		// The voicemail object is turned into text by the message source and passed as the info
		// label's argument.
		Object[] args = new Object[] {getMessages().getMessage(stats.getVoicemail())};
		initialLabel = getComponentFactory().createLabel(
				"DownloadOrDeleteVoicemailDialog.info", args);
	}

	@Override
	protected boolean isButtonFlowY() {
		return false;
	}
	
	@Override
	protected void postDone() {
		// A failed task leaves the dialog open so its errors stay visible.
		if(!isTaskFailed())
			dispose();
	}

	@Override
    protected void onAboutToShow() {
		// Hides the progress panel so only the info label shows until a choice is made.
		taskPanel.setVisible(false);
		super.onAboutToShow();
	}
	
	@Override
	protected JComponent createDialogContentPane() {
		MiGLayoutBuilder b = new MiGLayoutBuilder("ins 0, fill");
		// add the initial label
		// it is hidden once a task is started
		b.add(initialLabel, "spanx, hidemode 3");
		b.row();
		// let task panel occupy its parents remaining width
		taskPanel = super.createDialogContentPane();
		b.add(taskPanel, "spanx, growx");
		return b.getPanel();
	}

	@Override
	protected AbstractCommand[] getCommandGroupMembers() {
		// Button order is Download, Delete, Cancel.
		return new AbstractCommand[] { downloadCommand, deleteCommand, getCancelCommand() };
	}

	private class DownloadVoicemailAction extends ActionCommand {

		/**
		 * A relative path, resolved against the working directory and created if missing.
		 */
		private static final String DEFAULT_DIRECTORY = "Voicemail";
		private final String listFilesPath;

		public DownloadVoicemailAction(Voicemail voicemail) {
			super("downloadVoicemailCommand");
			int vmId = voicemail.getVMId();
			int boxId = voicemail.getBoxId();
			// The path follows the voicemail subclass; for example a LocalVM with VM id 2 in box 5
			// gives "/db/localVM[2]/box[5]/listMessagesCommand".
			if (voicemail instanceof LocalVM) {
				this.listFilesPath = "/db/localVM[" + vmId + "]/box[" + boxId
						+ "]/listMessagesCommand";
			} else if (voicemail instanceof RemoteVM) {
				this.listFilesPath = "/db/remoteVM[" + vmId + "]/box[" + boxId
						+ "]/listMessagesCommand";
			} else if (voicemail instanceof GeneralVM) {
				this.listFilesPath = "/db/generalVM[" + vmId + "]/box[" + boxId
						+ "]/listMessagesCommand";
			} else {
				throw new UnsupportedOperationException(
						"Unsupported voicemail class");
			}

		}

		@Override
		protected void doExecuteCommand() {
			final JFileChooser chooser = PhoenixComponentFactory
					.createFileChooser();
			File defaultDir = new File(DEFAULT_DIRECTORY);
			defaultDir.mkdirs();
			chooser.setCurrentDirectory(defaultDir);
			// Only a directory can be chosen; the download task saves the files into it.
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setMultiSelectionEnabled(false);

			int action = chooser.showSaveDialog(null);
			// If the chooser is cancelled, the dialog stays as it was and both choice buttons
			// remain.
			if (action == JFileChooser.APPROVE_OPTION) {
				// change the task parameters
				DownloadOrDeleteVoicemailDialog.this.setTasks(new DownloadVoicemailTask(chooser.getSelectedFile(),
						listFilesPath));
				initialLabel.setVisible(false);
				taskPanel.setVisible(true);
				// hide the download and delete commands
				downloadCommand.setVisible(false);
				deleteCommand.setVisible(false);
				// execute the task
				DownloadOrDeleteVoicemailDialog.this.run();
			}

		}
	}

	private class DeleteVoicemailAction extends ActionCommand {

		private final String deleteFilesPath;

		/**
		 * Builds the path the same way as the download action, but ending in
		 * deleteMessagesCommand.
		 */
		public DeleteVoicemailAction(Voicemail voicemail) {
			super("deleteVoicemailCommand");
			int vmId = voicemail.getVMId();
			int boxId = voicemail.getBoxId();
			if (voicemail instanceof LocalVM) {
				this.deleteFilesPath = "/db/localVM[" + vmId + "]/box[" + boxId
						+ "]/deleteMessagesCommand";
			} else if (voicemail instanceof RemoteVM) {
				this.deleteFilesPath = "/db/remoteVM[" + vmId + "]/box[" + boxId
						+ "]/deleteMessagesCommand";
			} else if (voicemail instanceof GeneralVM) {
				this.deleteFilesPath = "/db/generalVM[" + vmId + "]/box[" + boxId
						+ "]/deleteMessagesCommand";
			} else {
				throw new UnsupportedOperationException(
						"Unsupported voicemail class");
			}
		}

		/**
		 * Unlike download, there is no further prompt: the delete task is installed and started as
		 * soon as the button is pressed.
		 */
		@Override
		protected void doExecuteCommand() {
			// change the task parameters
			DownloadOrDeleteVoicemailDialog.this.setTasks(new DeleteVoicemailTask(deleteFilesPath));
			initialLabel.setVisible(false);
			taskPanel.setVisible(true);
			// hide the download and delete commands
			downloadCommand.setVisible(false);
			deleteCommand.setVisible(false);
			// execute the task
			DownloadOrDeleteVoicemailDialog.this.run();
		}
	}

}
