/*
 * Runs the clear-language command for one language slot on the connected system and shows an error
 * dialog if the data layer fails.
 */
package com.welvotor.phoenix.commands.adminlanguage;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.CommandEntry;

import java.text.MessageFormat;

public class ClearLanguageFileCommand extends PhoenixCommand {
	private final static MessageFormat CMD_PATH = new MessageFormat(
		"/db/languages/languageSlots[{0}]/clearLanguageCommand");
	private CommunicationManager communicationManager;
	private int slotToClear = -1;

	@Override
	public boolean isEnabled(CommandState newState) {
		// Enabled only in the SYSTEM command state.
		return CommandState.SYSTEM.equals(newState);
	}

	public void setCommunicationManager(
			CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}
	
	/**
	 * Slots are numbered from 1, as used in the languageSlots[n] path.
	 */
	public void setSlotToClear(int slotToClear) {
		this.slotToClear = slotToClear;
	}

	protected void doExecuteCommand() {
		// Slot 1 is never cleared; the command returns without contacting the system.
		if (slotToClear == 1) {
			return;
		}
		try {
			// For slot 3 this yields "/db/languages/languageSlots[3]/clearLanguageCommand".
			String command = CMD_PATH.format(new Object[]{
					Integer.valueOf(slotToClear)
			});
			CommandEntry entry = new CommandEntry(command);
			communicationManager.getDataManager().execute(entry);
		} catch (TSDataAccessException exception) {
			new GenericErrorDialog("Admin_Language_File_Management_Error").showDialog();
		}

	}

}
