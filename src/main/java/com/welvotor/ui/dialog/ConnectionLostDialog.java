/*
 * Progress dialog shown when the connection is lost. Its cancel button uses the Button_Close
 * label, and pressing it returns the active window to initialView, disconnects the
 * CommunicationManager and closes the dialog.
 */
package com.welvotor.ui.dialog;

import com.welvotor.data.CommunicationManager;

import javax.swing.SwingUtilities;

public class ConnectionLostDialog extends GenericCancelableProgressDialog {

	private CommunicationManager communicationManager;

	public ConnectionLostDialog(CommunicationManager communicationManager) {
		super(null, "CONNECTION_TO_SYSTEM_LOST", "CONNECTION_TO_SYSTEM_LOST_TEXT");
		this.communicationManager = communicationManager;
	}

	@Override
	protected String getCancelCommandId() {
		return "Button_Close";
	}

	@Override
	protected void onCancel() {
		// The steps are queued with invokeLater, so they run on the event dispatch thread after
		// the current cancel handling.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				getActiveWindow().showPage("initialView");
				communicationManager.disconnect();
				close();
			}
		});
	}

}
