/*
 * Opens the explicit connection dialog with the CommunicationManager from setCommunicationManager,
 * which must be set before the command runs.
 */
package com.welvotor.phoenix.commands;

import com.welvotor.phoenix.data.CommunicationManager;

public class ExplicitDiscoveryCommand extends ImageCommand {

private CommunicationManager communicationManager;
	
	@Override
	protected void doExecuteCommand() {
		ExplicitOpenWelvoTorDialog dlg = new ExplicitOpenWelvoTorDialog(communicationManager);
		dlg.showDialog();
	}

	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}	
}
