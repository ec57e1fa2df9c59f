/*
 * Opens the push-configuration dialog with the shared communication manager and registers itself
 * as the calling command; it is enabled only in the INITIAL state.
 */
package com.welvotor.ui.commands.troubleshootingMenu.pushConfig;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;

public class PushConfigCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		PushConfigDialog pcd = new PushConfigDialog(getCommunicationManager());
		pcd.setCallingCommand(this);
		pcd.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		return newState == CommandState.INITIAL;
	}
}
