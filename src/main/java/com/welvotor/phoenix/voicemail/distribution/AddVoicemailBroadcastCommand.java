/*
 * Adds a voicemail broadcast by reusing the first inactive entry in the master form's collection
 * rather than creating a new object. The command fills that entry with defaults from the loader
 * bean, opens the add dialog on it, refreshes the matcher and selects the entry's row. If every
 * entry is active, it shows an error that carries the list size.
 */
package com.welvotor.phoenix.voicemail.distribution;

import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.data.TSDataAccessException;

import java.util.Collection;

import org.springframework.richclient.application.Application;

public class AddVoicemailBroadcastCommand extends PhoenixCommand {

	private VoicemailBroadcastMasterForm masterForm;

	public AddVoicemailBroadcastCommand(VoicemailBroadcastMasterForm masterForm) {
		super("Button_Add");
		this.masterForm = masterForm;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doExecuteCommand() {
		// Nothing happens unless the current form agrees to close.
		if (canCloseCurrentForm()) {
			VoicemailBroadcast selectedSD = null;
			// An entry whose active flag is false counts as a free slot, and the first one found
			// is taken.
			Collection<VoicemailBroadcast> speedDials = (Collection<VoicemailBroadcast>)masterForm.getCollectionValueModel().getValue();
			for (VoicemailBroadcast speedDial : speedDials)
				if (!speedDial.isActive()) {
					selectedSD = speedDial;
					break;
				}
			if (selectedSD != null) {
				try {
					// If defaulting fails, the error is only logged and the dialog still opens on
					// the entry as it is.
					getLoader().defaultModel(selectedSD);
				} catch (TSDataAccessException e) {
					logger.error("Failed to default extension", e);
				}
				new AddVoicemailBroadcastDialog(masterForm, selectedSD).showDialog();
				masterForm.getMatcher().updatedList();
				// An index of -1 means the entry is not in the master event list, so the selection
				// is left unchanged.
				int index = masterForm.getMasterEventList().indexOf(selectedSD);
				if (index != -1)
					masterForm.getMasterTable().getSelectionModel().setSelectionInterval(index, index);
			}
			else
				new GenericErrorDialog("VoicemailBroadcast.fullList.error", masterForm.getMasterEventList().size()).showDialog();
		}
	}
	
	/**
	 * The loader is looked up by the bean name "voicemailBroadcastLoader" on each call.
	 */
	protected VoicemailBroadcastLoader getLoader() {
		return (VoicemailBroadcastLoader)Application.instance().getApplicationContext().getBean("voicemailBroadcastLoader");
	}

}
