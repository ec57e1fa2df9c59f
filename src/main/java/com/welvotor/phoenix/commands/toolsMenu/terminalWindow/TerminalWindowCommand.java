/*
 * Menu action that opens a new non-modal terminal dialog on the current communication manager each
 * time it runs; it is enabled only in the FILE and SYSTEM states.
 */
package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;

public class TerminalWindowCommand extends PhoenixCommand {
	@Override
	protected void doExecuteCommand() {
		TerminalDialog dialog = new TerminalDialog(getCommunicationManager());
		
		dialog.showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		switch (newState) {
			case INITIAL:	return false;
			case FILE:		return true;
			case SYSTEM:	return true;
		}
		return false;
	}
}
