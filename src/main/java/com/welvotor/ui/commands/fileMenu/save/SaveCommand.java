/*
 * Saves without closing. isForceSave returns true, so the dirty check is skipped, and the
 * save-or-skip dialog is never shown. Saving to a file first shows a warning the user can
 * suppress.
 */
package com.welvotor.ui.commands.fileMenu.save;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.dialog.GenericSuppressableWarningDialog;

public class SaveCommand extends AbstractSaveCommand {

	@Override
	protected void doExecuteCommand() {
		if(getCommunicationManager().isFile()) {
			new GenericSuppressableWarningDialog("userSettings/fileSaveWarning", "SaveCommand.saveToFileWarning", 400).showDialog();
		}
		super.doExecuteCommand();
	}
	
	@Override
	protected boolean showConfirmationDialog() {
		return false;
	}

	@Override
	protected boolean isForceSave() {
		return true;
	}

	/**
	 * Enabled only in the FILE and SYSTEM states; any other state returns false.
	 */
	@Override
	public boolean isEnabled(CommandState newState) {
		switch (newState) {
		case INITIAL:
			return false;
		case FILE:
			return true;
		case SYSTEM:
			return true;
		}
		return false;
	}
}
