/*
 * Offers to download or delete unallocated voicemail and runs the chosen task in the inherited
 * progress panel. Once a task starts, the info label gives way to the panel. Both action buttons
 * are hidden at that point, so only one task runs per dialog.
 */
package com.welvotor.ui.commands.toolsMenu.memoryUsage;

import com.welvotor.phoenix.common.ui.TaskProgressDialog;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.PhoenixComponentFactory;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;

public class UnallocatedVoicemailDialog extends TaskProgressDialog{
	private static final String DEFAULT_DIRECTORY = "UnassignedVoicemail";
	
	private JComponent taskPanel;
	private JComponent initialLabel;
	
	@Override
	protected JComponent createDialogContentPane() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");
		
		initialLabel = componentFactory.createLabel("UnallocatedVoicemailDialog.info");
		// hidemode 3 makes the label take no space once it is hidden, so the task panel moves up.
		builder.add(initialLabel, "spanx, hidemode 3");
		builder.row();
		
		// The inherited progress content is wrapped, not replaced, so task output still appears.
		taskPanel = super.createDialogContentPane();
		builder.add(taskPanel, "spanx, growx");
		
		return builder.getPanel();
	}
	
	public UnallocatedVoicemailDialog() {
		super("UnallocatedVoicemailDialog.title");
	}
	
	@Override
	protected boolean isButtonFlowY() {
		return false;
	}
	
	@Override
	protected void postDone() {
		// Closes only on success, so a failed task leaves the dialog open with its output visible.
		if(!isTaskFailed()){
			dispose();
		}
	}
	
	@Override
	protected void onAboutToShow() {
		// The panel stays hidden until a task starts, and the two commands make it visible.
		taskPanel.setVisible(false);
	    super.onAboutToShow();
	}
	
	private ActionCommand downloadCommand = new ActionCommand("downloadUnallocatedVoicemailCommand") {
		@Override
		protected void doExecuteCommand() {
			JFileChooser chooser = PhoenixComponentFactory.createFileChooser();
	        // The default is a relative folder resolved against the working directory. It is
	        // created first so the chooser can open in it.
	        File defaultDir = new File(DEFAULT_DIRECTORY);
	        defaultDir.mkdirs();
	        
			chooser.setCurrentDirectory(defaultDir);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			int action = chooser.showSaveDialog(null);
			
			// If the chooser is cancelled nothing changes, and the dialog stays in its initial
			// state.
			if(action == JFileChooser.APPROVE_OPTION){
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
			// Starts straight away, with no directory to choose.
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
		return new AbstractCommand[]{ downloadCommand, deleteCommand, getCancelCommand()};
	}
}
