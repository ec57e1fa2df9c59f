/*
 * Deletes an audio file on a connected system and is enabled and visible only in the SYSTEM state.
 * It first lets the current view refuse to close, and commits it otherwise. After the user
 * confirms, the current values of the value models fill the path format. The XML cache is cleared,
 * then the formatted command is executed. A data access failure is logged and reported in an error
 * dialog.
 */
package com.welvotor.ui.commands;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.ui.dialog.GenericConfimationDialog;
import com.welvotor.ui.dialog.GenericErrorDialog;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.value.ValueModel;

/**
 * This command will delete an audio file by executing the path provided given the provided
 * path arguments
 * 
 *
 */
public class DeleteAudioFileCommand extends PhoenixCommand {

	private static final Log logger = LogFactory.getLog(DeleteAudioFileCommand.class);
	
	private final MessageFormat deletePathFormat;
	/**
	 * Read in order at execution time; index i fills placeholder {i} of the path format.
	 */
	private final ValueModel[] pathArgVms;

	public DeleteAudioFileCommand(String deletePathFormat, ValueModel ... pathArgVms) {
		this.deletePathFormat = new MessageFormat(deletePathFormat);
		this.pathArgVms = pathArgVms;
	}
	
	public boolean isEnabled(CommandState newState) {
		return CommandState.SYSTEM == newState;
	}
	
	public boolean isVisible(CommandState newState) {
		return CommandState.SYSTEM == newState;
	}
	
	@Override
	protected void doExecuteCommand() {
		// If the current view cannot close, nothing is committed or deleted.
		if(!canCloseCurrentView()) {
			return;
		}
		
		commitCurrentView();
		try {
			GenericConfimationDialog dialog = new GenericConfimationDialog(this, "AUDIO_FILE_DELETE_CONFIRM");
			
			if(dialog.showAndGetResponse()) {
				// The values are read only after the user confirms; a format "a/{0}/b" with a
				// value of 4 yields "a/4/b".
				final Object[] args = new Object[pathArgVms.length];
				for(int i = 0; i < args.length; i++) {
					args[i] = pathArgVms[i].getValue();
				}
				
				/* clear the cache */
				getDataManager().execute("/db/System/clearXMLCache");
				
				/* delete the file */
				CommandEntry entry = new CommandEntry(deletePathFormat.format(args));
				// Runs after the cache-clearing command; a failure in either lands in the catch
				// block below.
				getDataManager().execute(entry);
			}
		} catch(TSDataAccessException exception)  {
			// Both the cache clear and the delete report failure here as TSDataAccessException.
			logger.error("Failed to delete MOH", exception);
			new GenericErrorDialog("deleteAudioFileCommand.error").showDialog();
		}
	}
}
