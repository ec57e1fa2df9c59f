/*
 * Deletes an audio file on the connected system after the user confirms, and is enabled and shown
 * only in the SYSTEM state. If the active view is a loadable view, it must agree to close and its
 * form is saved first; if it refuses, the command ends with no prompt. On confirmation, a command
 * entry built from the configured database path runs through the data manager.
 */
package com.welvotor.phoenix.commands;

import com.welvotor.phoenix.common.ui.GenericConfimationDialog;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.views.AbstractLoadableView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.application.PageComponent;

/**
 * Defines invocation logic for deleting MOH files. The enable logic and execute logic are both defined in this class
 *
 */
public class DeleteAudioFileCommand extends PhoenixCommand {
	private static final Log logger = LogFactory.getLog(DeleteAudioFileCommand.class);


	private String dbPath;
	
	@Override
	public boolean isEnabled(CommandState newState) {
		return CommandState.SYSTEM == newState;
	}
	
	@Override
	public boolean isVisible(CommandState newState) {
		return CommandState.SYSTEM == newState;
	}
	
	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}
	
	protected void doExecuteCommand() {
		PageComponent activeComponent = getApplicationWindow().getPage().getActiveComponent();
		
		if(activeComponent instanceof AbstractLoadableView) {
			if(!activeComponent.canClose()) {
				return;
			}
			((AbstractLoadableView)activeComponent).saveForm();
		}
		
		try {
			
			GenericConfimationDialog dialog = new GenericConfimationDialog(this, "AUDIO_FILE_DELETE_CONFIRM");
			
			if(dialog.showAndGetResponse()) {
				CommandEntry entry = new CommandEntry(dbPath);
				getDataManager().execute(entry);
			}
			
		} catch (TSDataAccessException exception) {
			logger.error("Failed to delete MOH", exception);
			new GenericErrorDialog("deleteAudioFileCommand.error").showDialog();
		}
	}
}
