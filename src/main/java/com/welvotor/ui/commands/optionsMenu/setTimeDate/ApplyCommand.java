/*
 * Button command that calls its SetTimeDateDialog's onFinish, reusing the dialog's save logic.
 */
package com.welvotor.ui.commands.optionsMenu.setTimeDate;

import org.springframework.richclient.command.ActionCommand;

class ApplyCommand extends ActionCommand {
	final SetTimeDateDialog dialog;
	ApplyCommand(SetTimeDateDialog dialog, String caption){
		super(caption);
		this.dialog = dialog;
	}
	@Override
	protected void doExecuteCommand() {
		dialog.onFinish();
	}
}
