/*
 * Runs a two-page wizard that edits a voicemail distribution list inside a data-manager
 * transaction. Showing the wizard reverts any pending transaction and starts a fresh one;
 * cancelling reverts it and clears the selected list, while finishing commits it. Both pages
 * receive this wizard and the configuration database, and the select-all and deselect-all commands
 * rewrite the subscribers of whichever list is currently selected.
 */
package com.welvotor.ui.view.voicemailBroadcasts;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.Voicemail;
import com.welvotor.model.VoicemailDistributionList;
import com.welvotor.ui.wizard.common.PhoenixWizard;

import java.util.ArrayList;
import java.util.List;

import org.springframework.richclient.command.ActionCommand;

public class AddVoicemailBroadcastWizard extends PhoenixWizard {

	private final CommunicationManager communicationManager;
	private final ActionCommand selectAllCommand = new SelectAllCommand();
	private final ActionCommand deselectAllCommand = new DeselectAllCommand();
	
	private VoicemailDistributionList selectedVoicemailDistributionList;
	/**
	 * Set true by a cancel or by a successful commit; stays false if the dialog closes any other
	 * way or the commit fails.
	 */
	private boolean closedNormally = false;
	
	public AddVoicemailBroadcastWizard(CommunicationManager communicationManager,  VoicemailDistributionList distro) {
		super("AdVoicemailBroadcastWizard");
		this.communicationManager = communicationManager;
		this.selectedVoicemailDistributionList = distro;
		closedNormally = false; //make sure we know that we haven't closed normally
		this.addPage(new AddVoicemailBroadcastInfoWizardPage(this, getDb()));
		this.addPage(new AddVoicemailBroadcastVMsWizardPage(this, getDb()));
	}

	public boolean isClosedNormally() {
		return this.closedNormally;
	}
	
	public ActionCommand getSelectAllCommand() {
		return selectAllCommand;
	}

	public ActionCommand getDeselectAllCommand() {
		return deselectAllCommand;
	}

	private ConfigurationDb getDb() {
		return getDataManager().getDb();
	}
	
	private DataManager getDataManager() {
		return communicationManager.getDataManager();
	}
	
	@Override
	public void onAboutToShow() {
		try {
			// Discards edits left over from an earlier open; a revert failure is only logged and a
			// new transaction still starts.
			getDataManager().revertTransaction();
		} catch(TSDataAccessException e) {
			logger.error("Failed to revert transaction", e);
		}
		getDataManager().startTransaction();
	}
	
	@Override
	protected boolean onCancel() {
		// Clears the list first, so callers reading the selection after a cancel get null.
		selectedVoicemailDistributionList = null;
		closedNormally = true;
		try {
			getDataManager().revertTransaction();
		} catch (TSDataAccessException e) {
			logger.error("Failed to revert transaction", e);
		}
		return super.onCancel();
	}

	@Override
	protected boolean onFinish() {
		try {
			getDataManager().commitTransaction();
		} catch (TSDataAccessException e) {
			// A failed commit is logged and onFinish returns false, so the dialog stays open.
			logger.error("Failed to commit transaction", e);
			return false;
		}
		closedNormally = true;
		return true;
	}

	public VoicemailDistributionList getSelectedVoicemailDistributionList() {
		return selectedVoicemailDistributionList;
	}


	public void setSelectedVoicemailDistributionList(
			VoicemailDistributionList selectedVoicemailDistributionList) {

		this.selectedVoicemailDistributionList = selectedVoicemailDistributionList;
	}
	
	private final class SelectAllCommand extends ActionCommand {

		public SelectAllCommand() {
			super("Button_SelectAll");
		}

		@Override
		protected void doExecuteCommand() {
			List<Voicemail> newList = new ArrayList<Voicemail>();
			// Only active-target voicemails are kept; for example, three voicemails with one
			// inactive give a two-entry subscriber list, which replaces the old one rather than
			// adding to it.
			for (Voicemail vm : getDb().getAllVMs()) {
				if (vm.isTargetActive()) {
					newList.add(vm);
				}
			}
			getSelectedVoicemailDistributionList().setSubscribers(newList);
		}

	}
	
	private final class DeselectAllCommand extends ActionCommand {

		public DeselectAllCommand() {
			super("Button_DeselectAll");
		}

		@Override
		protected void doExecuteCommand() {
			// Replaces the subscribers with a new empty list; like select-all, this needs a
			// non-null selected list, which a cancel sets to null.
			getSelectedVoicemailDistributionList().setSubscribers(new ArrayList<Voicemail>());
		}
		
	}
}
