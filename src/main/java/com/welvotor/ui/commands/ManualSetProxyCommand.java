/*
 * Runs the manual proxy choice: disposes CheckProxyDialog, then shows a new ManualSetProxyDialog
 * built on the dialog's CheckProxyCommand instance.
 */
package com.welvotor.ui.commands;

import org.springframework.richclient.command.ActionCommand;

class ManualSetProxyCommand extends ActionCommand {
	private final CheckProxyDialog dialog;

	ManualSetProxyCommand(CheckProxyDialog dialog, String commandId) {
		super(commandId);
		this.dialog = dialog;
	}
	
	protected void doExecuteCommand() {
		dialog.dispose();
		dialog.command.new ManualSetProxyDialog().showDialog();
	}
}
