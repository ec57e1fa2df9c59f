/*
 * Removes a voicemail broadcast list by marking the selected entry inactive and committing, so the
 * entry drops out of the master table's active view instead of being deleted.
 */
package com.welvotor.ui.view.voicemailBroadcasts;

import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.form.AbstractAddRemoveMasterDetailForm;

public class RemoveVoicemailBroadcastCommand extends PhoenixCommand {

	private AbstractAddRemoveMasterDetailForm masterForm;

	public RemoveVoicemailBroadcastCommand(AbstractAddRemoveMasterDetailForm masterForm) {
		super("Button_Remove");
		this.masterForm = masterForm;
	}	

	@Override
	protected void doExecuteCommand() {

		// Validation of the current view is turned off while the entry is removed, so a detail
		// form with invalid fields does not block the commit, and it is turned back on at the end.
		setValidatingCurrentView(false);

		// The master form shows only active lists, so setting this flag to false is what hides the
		// row.
		masterForm.getDetailForm().getValueModel(
				"active").setValue(false);

		masterForm.commit();
		// Refreshing the matcher drops the now-inactive row before the row count is read.
		masterForm.getMatcher().updatedList();

		int rows = masterForm.getMasterTable().getRowCount();
		// If removing the row left nothing selected and rows remain, the first row is selected so
		// the detail form still shows an entry.
		if (masterForm.getMasterTable().getSelectedRow() == -1 && rows > 0) {
			masterForm.getMasterTable().getSelectionModel().setSelectionInterval(0, 0);
		}

		setValidatingCurrentView(true);

	}

}
