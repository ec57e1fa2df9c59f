/*
 * Runs when automatic proxy setup is chosen in CheckProxyDialog: sets the system proxy from the
 * first active unit, leaving it unchanged if none is active, then closes the dialog and saves
 * through its command.
 */
package com.welvotor.ui.commands;

import com.welvotor.model.Box;

import org.springframework.richclient.command.ActionCommand;

class AutoSetProxyCommand extends ActionCommand {
	private final CheckProxyDialog dialog;

	AutoSetProxyCommand(CheckProxyDialog dialog, String commandId) {
		super(commandId);
		this.dialog = dialog;
	}
	
	protected void doExecuteCommand() {
		for(Box unit : dialog.command.getDb().getBox()) {
			if(unit.isActive()) {
				dialog.command.getDb().getSystem().getIpConfig().setProxy(unit);
				break;
			}
		}
			
		dialog.dispose();
		dialog.command.executeSaveNewProxy();
	}
}//end AutoSetProxyCommand
