package com.welvotor.phoenix.application;

import com.welvotor.phoenix.common.ui.GenericCancelableProgressDialog;
import com.welvotor.phoenix.data.CommunicationManager;

import javax.swing.SwingUtilities;

/**
 * Simple information dialog window, which is displayed when communication is lost with server. Asks the user to close the dialog, 
 * so the connection can be closed gracefully.
 */
public class ConnectionLostDialog extends GenericCancelableProgressDialog {

	private CommunicationManager communicationManager;

	public ConnectionLostDialog(CommunicationManager communicationManager){
		super(null, "CONNECTION_TO_SYSTEM_LOST", "CONNECTION_TO_SYSTEM_LOST_TEXT");
		this.communicationManager = communicationManager;
	}

	@Override
	protected String getCancelCommandId() { return "Button_Close"; }

	@Override
	protected void onCancel() {
		// Deferred to the Swing event thread; the page switch comes before disconnect and close.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run(){
				getActiveWindow().showPage("initialView");
				communicationManager.disconnect();
				close();
			}
		});
	}
}
