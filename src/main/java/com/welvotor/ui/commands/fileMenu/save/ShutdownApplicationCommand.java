/*
 * Save command run at application exit that, after saving, unlocks and disconnects the system and
 * records that shutdown may proceed; a class-wide flag lets callers force the next save without a
 * confirmation prompt.
 */
package com.welvotor.ui.commands.fileMenu.save;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.ui.commands.CommandState;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ShutdownApplicationCommand extends AbstractSaveCommand {
	
	private static Log logger = LogFactory.getLog(ShutdownApplicationCommand.class);
	
	private boolean shutdownAllowed = false;
	/**
	 * Static, so setForceNextSave affects whichever instance runs next; doExecuteCommand clears it
	 * afterwards, making it a one-shot.
	 */
	private static boolean forceSave = false;

	@Override
	protected void doExecuteCommand() {
		super.doExecuteCommand();		
		forceSave = false; //unset for next exit event.
	}
	
	@Override
	protected void postSave() {		
		shutdownAllowed = true;
		
		try {
			getCommunicationManager().unlockSystem();
		} catch (TSDataAccessException e) {
			logger.error("Failed to unlock system", e);
		}
		setValidatingCurrentView(false);
		setCommittingCurrentView(false);
		getCommunicationManager().disconnect();
	}
	
	@Override
	protected boolean isForceSave() {
		return forceSave;
	}
	
	@Override
	protected boolean showConfirmationDialog() {
		return !forceSave;
	}
	
	public static void setForceNextSave(boolean forceSave) {
		ShutdownApplicationCommand.forceSave = forceSave;
	}


	@Override
	public boolean isEnabled(CommandState newState) {
		return true;
	}

	public boolean isShutdownAllowed() {
		return shutdownAllowed;
	}
}
