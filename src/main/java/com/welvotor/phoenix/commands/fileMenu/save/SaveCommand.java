/*
 * Saves on demand: in file mode it first shows a suppressible warning, then runs the shared save
 * flow with forced saving and no confirmation question.
 */
package com.welvotor.phoenix.commands.fileMenu.save;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.common.ui.GenericSuppressableWarningDialog;

public class SaveCommand extends AbstractSaveCommand {

	/**
	 * @see com.welvotor.phoenix.commands.fileMenu.save.AbstractSaveCommand#doExecuteCommand()
	 */
	@Override
	protected void doExecuteCommand() {
		if (getCommunicationManager().isFile()){
			new GenericSuppressableWarningDialog("userSettings/fileSaveWarning", "SaveCommand.saveToFileWarning", 400).showDialog();
		}
		super.doExecuteCommand();
	}
	
	/**
	 * With no question asked, a connected session goes straight to executeSave.
	 */
	@Override
	protected boolean showConfirmationDialog() {
		return false;
	}
	
	/**
	 * Forcing means a save runs even when nothing is dirty. postSave is not overridden, so nothing
	 * follows the save.
	 */
	@Override
	protected boolean isForceSave() {
		return true;
	}
	
	/**
	 * @see com.welvotor.phoenix.commands.PhoenixCommand#isEnabled(com.welvotor.phoenix.commands.CommandState)
	 */
	@Override
	public boolean isEnabled(CommandState newState) {
		switch (newState){
		case INITIAL : return false;
		case FILE : return true;
		case SYSTEM : return true;
		default : return false;
		}
	}
}
