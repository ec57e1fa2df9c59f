/*
 * Removes the selected broadcast by setting its active flag to false in the detail form and
 * committing. This returns the slot to the inactive pool that the add command draws from. As a
 * property change listener, the command is enabled only while the master table has rows.
 */
package com.welvotor.phoenix.voicemail.distribution;

import com.welvotor.phoenix.commands.PhoenixCommand;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RemoveVoicemailBroadcastCommand extends PhoenixCommand implements PropertyChangeListener {

	private VoicemailBroadcastMasterForm masterForm;

	public RemoveVoicemailBroadcastCommand(VoicemailBroadcastMasterForm masterForm) {
		super("Button_Remove");
		this.masterForm = masterForm;
		// Stays disabled until the first property change event arrives.
		setEnabled(false);
	}

	@Override
	protected void doExecuteCommand() {
		// Validation is off while the flag changes and the list refreshes, then turned back on.
		setCurrentFormValidating(false);
		masterForm.getDetailForm().getValueModel("active").setValue(false);
		masterForm.commit();
		masterForm.getMatcher().updatedList();
		int rows = masterForm.getMasterTable().getRowCount();
		// If the refresh left nothing selected and rows remain, the first row is selected.
		if (masterForm.getMasterTable().getSelectedRow() == -1 && rows > 0)
			masterForm.getMasterTable().getSelectionModel().setSelectionInterval(0, 0);
		setCurrentFormValidating(true);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Ignores the event's contents and only checks the row count.
		setEnabled(masterForm.getMasterTable().getRowCount() > 0);
	}
}
