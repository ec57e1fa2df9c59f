/*
 * Dialog that lets the user either download or delete the messages of one voicemail box described
 * by a VoiceMailStats. The content pane shows an info label above the task panel inherited from
 * TaskProgressDialog, and that panel is hidden until a command runs. Either command builds a
 * command path from the stats and sets a DownloadVoicemailTask or a DeleteVoicemailTask. It then
 * swaps the label for the task panel, hides both buttons and runs the task. When the content pane
 * is disposed after a delete, the parent loadable dialog is reloaded.
 */
package com.welvotor.phoenix.commands.toolsMenu.vmStatus;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.PhoenixComponentFactory;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.common.ui.TaskProgressDialog;
import com.welvotor.phoenix.voicemailpreferences.VoiceMailStats;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;

public class DownloadOrDeleteVoicemailDialog extends TaskProgressDialog {
	
	private static final String DEFAULT_DIRECTORY = "Voicemail";
	/**
	 * Both formats take the path prefix, VM id and box id in that order, e.g. prefix "p", VM 2 and
	 * box 5 give "/db/pVM[2]/box[5]/listMessagesCommand".
	 */
	private final static MessageFormat LIST_PATH_FMT = new MessageFormat("/db/{0}VM[{1}]/box[{2}]/listMessagesCommand");
	private final static MessageFormat DELETE_PATH_FMT = new MessageFormat("/db/{0}VM[{1}]/box[{2}]/deleteMessagesCommand");
	
	private final LoadableApplicationDialog<?> loadableDialog;
	private final VoiceMailStats stats;
	private JComponent taskPanel;
	private JComponent initialLabel;
	/**
	 * Only the delete command sets this to true, so the parent reloads after a delete was started,
	 * whether or not it succeeded, and not after a download.
	 */
	private boolean reloadDialog = false;

	public DownloadOrDeleteVoicemailDialog(final LoadableApplicationDialog<?> loadableDialog, final VoiceMailStats stats) {
		super("DownloadOrDeleteVoicemailDialog.title");
		this.loadableDialog = loadableDialog;
		this.stats = stats;
	}
	
	@Override
	protected boolean isButtonFlowY() {
		return false;
	}
	
	@Override
	protected void postDone() {
		// A failed task leaves the dialog open with its task output; otherwise the dialog closes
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
		// taskPanel is created in createDialogContentPane, which must have run before this; it
		// stays hidden until a command starts a task.
		taskPanel.setVisible(false);
		super.onAboutToShow();
	}
	
	@Override
	protected JComponent createDialogContentPane() {
		final ComponentFactory componentFactory = getComponentFactory();
		final MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");
		
		// The header joins display name and label when the label is non-empty, e.g. "Sales" and
		// "Main" give "Sales - Main"; a null or empty label shows only "Sales".
		String label = stats.getLabel();
		if (label != null && label.length() > 0) {
			label = stats.getDisplayName() + " - " + label;
		} else {
			label = stats.getDisplayName();
		}
		
		initialLabel = componentFactory.createLabel("DownloadOrDeleteVoicemailDialog.info", new Object[] { label });
		// With hidemode 3 the label takes no space once hidden, so the task panel moves up into
		// its place.
		builder.add(initialLabel, "spanx, hidemode 3");
		builder.row();
		taskPanel = super.createDialogContentPane();
		builder.add(taskPanel, "spanx, growx");
		return builder.getPanel();
	}
	
	private ActionCommand downloadCommand = new ActionCommand("downloadVoicemailCommand") {
		@Override
		protected void doExecuteCommand() {
			final Object[] args = new Object[] { stats.getPathPrefix(), stats.getVMId(), stats.getBoxId() };
			final String path = LIST_PATH_FMT.format(args );
			reloadDialog = false;
			
			final JFileChooser chooser = PhoenixComponentFactory.createFileChooser();
			File defaultDir = new File(DEFAULT_DIRECTORY);
			// The default folder is created relative to the working directory so the chooser can
			// open in it; cancelling the chooser leaves the dialog unchanged, with both buttons
			// still available.
			defaultDir.mkdirs();
			chooser.setCurrentDirectory(defaultDir);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			final int action = chooser.showSaveDialog(null);
			if (action == JFileChooser.APPROVE_OPTION) {				
				setTasks(new DownloadVoicemailTask(chooser.getSelectedFile(), path));
				initialLabel.setVisible(false);
				taskPanel.setVisible(true);
				downloadCommand.setVisible(false);
				deleteCommand.setVisible(false);
				run();				
			}
		}

	};
	
	private ActionCommand deleteCommand = new ActionCommand("deleteVoicemailCommand") {
		@Override
		protected void doExecuteCommand() {
			final Object[] args = new Object[] { stats.getPathPrefix(), stats.getVMId(), stats.getBoxId() };
			final String path = DELETE_PATH_FMT.format(args );
			// The flag is set before the task runs, so the parent reloads on disposal even if the
			// delete fails.
			reloadDialog = true;
			
			setTasks(new DeleteVoicemailTask(path));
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
