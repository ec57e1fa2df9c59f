/*
 * Opens the resource printing dialog on the current database, only while connected to a system.
 */
package com.welvotor.ui.commands.printMenu;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;

public class PrintResourcesCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		// Commits pending view edits before the dialog reads the database.
		commitCurrentView();
		new PrintResourcesDialog("PrintResourcesDialog.title", getDb()).showDialog();
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEnabled(CommandState newState) {
		// Disabled in the initial and file states.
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
