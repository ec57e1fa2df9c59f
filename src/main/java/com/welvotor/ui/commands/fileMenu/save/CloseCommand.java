/*
 * Closes the session once the shared save flow finishes or the user skips saving: it returns to
 * the initial view, unlocks the system and disconnects.
 */
package com.welvotor.ui.commands.fileMenu.save;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.ui.commands.CommandState;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CloseCommand extends AbstractSaveCommand {
	
	private static Log logger = LogFactory.getLog(CloseCommand.class);

	@Override
	protected void postSave() {
		setValidatingCurrentView(false);
		setCommittingCurrentView(false);
		// Runs later on the Swing event thread. An unlock failure is only logged, so the
		// disconnect still happens.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				getApplicationWindow().showPage("initialView");
				
				try {
					getCommunicationManager().unlockSystem();
				} catch (TSDataAccessException e) {
					logger.error("Failed to unlock system", e);
				}
				
				getCommunicationManager().disconnect();
				
			}
		});
	}

	/**
	 * Enabled only in the FILE and SYSTEM states.
	 */
	@Override
	public boolean isEnabled(CommandState newState) {
		switch (newState) {
		case INITIAL:
			return false;
		case FILE:
			return true;
		case SYSTEM:
			return true;
		}
		return false;
	}
}
