/*
 * Commits the current view and opens the phone firmware upgrade dialog; the command is enabled
 * only when connected to a system, never for a file.
 */
package com.welvotor.ui.commands.upgradePhoneFirmware;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;

public class UpgradePhoneFirmwareCommand extends PhoenixCommand {
	
	@Override
	protected void doExecuteCommand() {
		commitCurrentView();
		new UpgradePhoneFirmwareDialog(this).showDialog();
	}


	@Override
	public boolean isEnabled(CommandState newState) {
		switch (newState) {
		case INITIAL:
			return false;
		case FILE:
			return false;
		case SYSTEM:
			return true;
		default:
			return false;
		}
	}

}
