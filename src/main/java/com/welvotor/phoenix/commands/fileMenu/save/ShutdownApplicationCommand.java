/*
 * Runs the shared save flow before the application exits. postSave marks shutdown as allowed,
 * unlocks the system, resets the active view's flags and disconnects. setForceNextSave makes the
 * next execution save without asking, even with no changes.
 */
package com.welvotor.phoenix.commands.fileMenu.save;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.views.AbstractLoadableView;
import com.welvotor.phoenix.views.AbstractValidatedView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.application.PageComponent;

public class ShutdownApplicationCommand extends AbstractSaveCommand {
	private static Log logger = LogFactory.getLog(ShutdownApplicationCommand.class);
	/**
	 * Set only in postSave, so it stays false when the user cancels or a save fails.
	 */
	private boolean shutdownAllowed = false;
	/**
	 * Static, so a call to setForceNextSave reaches whichever instance executes next.
	 */
	private static boolean forceSave = false;
	
	@Override
	protected void doExecuteCommand() {
		// The force flag is cleared once the shared flow returns, so it applies to one execution
		// only.
		super.doExecuteCommand();
		forceSave = false;
	}
	
	@Override
	protected void postSave() {
		shutdownAllowed = true;
		try {
			// A failed unlock is only logged; the view flags are still reset and the session is
			// still disconnected.
			getCommunicationManager().unlockSystem();
		} catch (TSDataAccessException e) {
			logger.error("Failed to unlock system", e);
		}
		PageComponent activeComponent = getApplicationWindow().getPage().getActiveComponent();
		if (activeComponent instanceof AbstractValidatedView){
			AbstractValidatedView view = (AbstractValidatedView)activeComponent;
			view.setValidating(false);
		}
		if (activeComponent instanceof AbstractLoadableView){
			AbstractLoadableView<?> view = (AbstractLoadableView<?>)activeComponent;
			view.setSaving(false);
		}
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

	/**
	 * @see com.welvotor.phoenix.commands.PhoenixCommand#isEnabled(com.welvotor.phoenix.commands.CommandState)
	 */
	@Override
	public boolean isEnabled(CommandState newState) {
		return true;
	}
	
	public boolean isShutdownAllowed(){
		return shutdownAllowed;
	}
	
}
