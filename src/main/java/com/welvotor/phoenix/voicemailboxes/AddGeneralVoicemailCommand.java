/*
 * Handles the Add button of the general voicemail list. It adds no new mailbox; it takes the first
 * disabled mailbox in the master form's collection, loads default detail values for it, and opens
 * a wizard dialog that enables and configures it. Afterwards the master list is refreshed and the
 * same mailbox is selected again; if no mailbox is disabled, an error dialog reports the list
 * size.
 */
package com.welvotor.phoenix.voicemailboxes;

import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.loaders.VoicemailLoader;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;

import java.util.Collection;

import org.springframework.richclient.application.Application;

public class AddGeneralVoicemailCommand extends PhoenixCommand {

	private GeneralVoicemailForm masterForm;

	public AddGeneralVoicemailCommand(GeneralVoicemailForm masterForm) {
		super("Button_Add");
		this.masterForm = masterForm;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doExecuteCommand() {
		if (canCloseCurrentForm()) {
			Voicemail selectedVM = null;
			// The collection's iteration order decides which disabled mailbox is offered. If every
			// mailbox is enabled, selectedVM stays null.
			Collection<Voicemail> vms = (Collection)masterForm.getCollectionValueModel().getValue();
			for (Voicemail vm : vms) {
				if (!vm.isEnabled()) {
					selectedVM = vm;
					break;
				}
			}
			
			if (selectedVM != null) {
				try {
					// A failure to load defaults is only logged, so the dialog still opens with
					// whatever values the mailbox already holds.
					getLoader().defaultDetail(selectedVM);
				} catch (TSDataAccessException e) {
					logger.error("Failed to default extension", e);
				}
				new AddGeneralVoicemailDialog(masterForm, selectedVM).showDialog();
				// The list is refreshed before indexOf runs, so the row index comes from the
				// updated master list; -1 means the mailbox is not in it and the selection is left
				// alone.
				masterForm.getMatcher().updatedList();
				//We need to refind the Voicemail in the new list
				int index = masterForm.getMasterEventList().indexOf(selectedVM);
				if (index != -1) {
					masterForm.getMasterTable().getSelectionModel().setSelectionInterval(index, index);
				}
			} else {
				//Every mailbox is already enabled, so there is nothing left to add
				new GenericErrorDialog("voicemail.fullList.error", masterForm.getMasterEventList().size()).showDialog();
			}
		}
	}
	
	/**
	 * Each call builds a new loader wired to the "communicationManager" bean from the application
	 * context.
	 */
	protected VoicemailLoader getLoader() {
		VoicemailLoader loader = new VoicemailLoader();
		loader.setCommunicationManager(getCommunicationManager());
		return loader;
	}
	
	@Override
	public CommunicationManager getCommunicationManager() {
		return (CommunicationManager) Application.instance()
				.getApplicationContext().getBean("communicationManager");
	}
	
}
