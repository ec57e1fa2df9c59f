/*
 * Opens the dialog that uploads a configuration file to a chosen system, passing itself as the
 * calling command. Enabled only in the INITIAL state.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.pushConfig;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;

public class PushConfigCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		PushConfigDialog dialog = new PushConfigDialog(getCommunicationManager());
		dialog.setCallingCommand(this);		
		dialog.showDialog();
	}
	
	@Override
	public boolean isEnabled(CommandState newState) {
		return (newState == CommandState.INITIAL);
	}
}
