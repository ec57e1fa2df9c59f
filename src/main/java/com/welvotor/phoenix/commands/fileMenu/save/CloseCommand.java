/*
 * Closes the current session: after the shared save flow it resets the active view's validating
 * and saving flags, then, later on the Swing event thread, shows the initial page, unlocks the
 * system and disconnects.
 */
package com.welvotor.phoenix.commands.fileMenu.save;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.views.AbstractLoadableView;
import com.welvotor.phoenix.views.AbstractValidatedView;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.application.PageComponent;

public class CloseCommand extends AbstractSaveCommand {

	private static Log logger = LogFactory.getLog(CloseCommand.class);
	
	@Override
	protected void postSave() {
		PageComponent activeComponent = getApplicationWindow().getPage().getActiveComponent();
		if (activeComponent instanceof AbstractValidatedView){
			AbstractValidatedView view = (AbstractValidatedView)activeComponent;
			view.setValidating(false);
		}
		if (activeComponent instanceof AbstractLoadableView){
			AbstractLoadableView<?> view = (AbstractLoadableView<?>)activeComponent;
			view.setSaving(false);
		}
		// The page switch, unlock and disconnect are queued on the event thread. A failed unlock
		// is only logged, and the disconnect still happens.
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
	 * @see com.welvotor.phoenix.commands.PhoenixCommand#isEnabled(com.welvotor.phoenix.commands.CommandState)
	 */
	@Override
	public boolean isEnabled(CommandState newState) {
		// Enabled only while a file or a system is open.
		switch (newState){
		case INITIAL : return false;
		case FILE : return true;
		case SYSTEM : return true;
		default : return false;
		}
	}
}
