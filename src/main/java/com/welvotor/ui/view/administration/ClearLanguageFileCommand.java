/*
 * Command that clears the language file in the selected slot by executing a CommandEntry at that
 * slot's clearLanguageCommand path, then clearing the selection. It listens to the selection value
 * model and is enabled only for a non-empty slot whose id is not 1.
 */
package com.welvotor.ui.view.administration;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.model.LanguageSlots;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.GenericErrorDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import org.springframework.binding.value.ValueModel;

public class ClearLanguageFileCommand 
	extends PhoenixCommand 
	implements PropertyChangeListener 
{
	/**
	 * For example, slot id 3 formats to "/db/languages/languageSlots[3]/clearLanguageCommand".
	 */
	private static final MessageFormat CMD_PATH = new MessageFormat("/db/languages/languageSlots[{0}]/clearLanguageCommand");
	private final ValueModel selectedLanguageSlotVM;

	public ClearLanguageFileCommand(final ValueModel selectedLanguageSlotVM) {
		super("clearLanguageCommand");
		this.selectedLanguageSlotVM = selectedLanguageSlotVM;
		selectedLanguageSlotVM.addValueChangeListener(this);
		// Sets the initial enabled state before any change event arrives; the event argument is
		// ignored, so null is accepted.
		propertyChange(null);
	}
	
	@Override
	public boolean isEnabled(final CommandState newState) {
		return CommandState.SYSTEM.equals(newState);
	}

	protected void doExecuteCommand() {
			try {
				final LanguageSlots slot = (LanguageSlots)selectedLanguageSlotVM.getValue();
				if (slot != null) {
					final int slotId = slot.getId();
					final String command = CMD_PATH.format(new Object[] {
					        Integer.valueOf(slotId)
					});
					final CommandEntry entry = new CommandEntry(command);
					getCommunicationManager().getDataManager().execute(entry);
				}
				// Runs only if execute did not throw, so after a failure the selection stays and
				// an error dialog is shown instead.
				selectedLanguageSlotVM.setValue(null);
				propertyChange(null); // update the enabled property
			}
			catch (TSDataAccessException e) {
				new GenericErrorDialog("Admin_Language_File_Management_Error").showDialog();
			}
	}
	
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		final LanguageSlots slot = (LanguageSlots)selectedLanguageSlotVM.getValue();
		// The slot with id 1 can never be cleared, and an empty slot has nothing to clear.
		setEnabled((slot != null) && (slot.getId() != 1) && !slot.isEmpty());
	}

}
