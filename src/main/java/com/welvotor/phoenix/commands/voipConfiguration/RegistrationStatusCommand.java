/*
 * Opens a new RegisteredEntriesDialog on every execution and is enabled only in the SYSTEM command
 * state.
 */
package com.welvotor.phoenix.commands.voipConfiguration;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;

public class RegistrationStatusCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		RegisteredEntriesDialog dialog = new RegisteredEntriesDialog();
		dialog.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		return CommandState.SYSTEM == newState;
	}

}
