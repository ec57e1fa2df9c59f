/*
 * Runs a two-page wizard that fills in one voicemail distribution list handed in by the caller.
 * The first page edits its label and number, and the second page edits its subscribers. Both pages
 * edit the same list object, which this wizard holds and which the Select All and Deselect All
 * commands also change. Edits happen inside a data-manager transaction: it is started when the
 * wizard is shown, reverted on cancel and committed on finish. After the dialog closes, the caller
 * reads the held list, which is null only after a cancel.
 */
package com.welvotor.ui.view.voicemailBroadcasts;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.Voicemail;
import com.welvotor.model.VoicemailDistributionList;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.wizard.common.PhoenixWizard;

import java.util.ArrayList;
import java.util.List;

import org.springframework.richclient.command.ActionCommand;

public class AdVoicemailBroadcastWizard extends PhoenixWizard {
	
	private final CommunicationManager communicationManager;
	private final ActionCommand selectAllCommand = new SelectAllCommand();
	private final ActionCommand deselectAllCommand = new DeselectAllCommand();
	/**
	 * Shared by both pages and both commands; it stays null after a cancel so the caller can tell
	 * a cancel from a finish.
	 */
	private VoicemailDistributionList selectedVoicemailDistributionList;

	public AdVoicemailBroadcastWizard(CommunicationManager communicationManager, VoicemailDistributionList distro) {
		super("AdVoicemailBroadcastWizard");
		this.communicationManager = communicationManager;
		this.selectedVoicemailDistributionList = distro;
		// Page order matters: the dialog shows Next on the info page and Finish on the subscribers
		// page.
		addPage(new AddVoicemailBroadcastInfoWizardPage(this, getDb()));
		addPage(new AddVoicemailBroadcastVMsWizardPage(this, getDb()));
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
			// A revert comes first so that leftover edits from an earlier open transaction are
			// dropped; a failed revert is only logged, so a new transaction still starts.
			getDataManager().revertTransaction();
		} catch (TSDataAccessException e) {
			logger.error("Failed to revert transaction", e);
		}
		getDataManager().startTransaction();
	}

	@Override
	protected boolean onCancel() {
		// Clearing the list here makes the calling command return without selecting anything.
		selectedVoicemailDistributionList = null;
		try {
			getDataManager().revertTransaction();
		} catch (TSDataAccessException e) {
			logger.error("Failed to revert transaction", e);
		}
		return super.onCancel();
	}

	@Override
	protected boolean onFinish() {
		// A failed commit is logged and shown, and the wizard stays open, so the caller does not
		// select a list that was never saved.
		try {
			getDataManager().commitTransaction();
		} catch (TSDataAccessException e) {
			logger.error("Failed to commit transaction", e);
			new GenericErrorDialog("Connect_Error").showDialog();
			return false;
		}
		return true;
	}

	public VoicemailDistributionList getSelectedVoicemailDistributionList() {
		return selectedVoicemailDistributionList;
	}

	public void setSelectedVoicemailDistributionList(VoicemailDistributionList selectedVoicemailDistributionList) {
		this.selectedVoicemailDistributionList = selectedVoicemailDistributionList;
	}

	private final class SelectAllCommand extends ActionCommand {
		public SelectAllCommand() {
			super("Button_SelectAll");
		}

		@Override
		protected void doExecuteCommand() {
			// Only voicemails whose target is active are kept, which matches the filter on the
			// subscribers page. For example, five voicemails with three active targets give three
			// subscribers.
			List<Voicemail> newList = new ArrayList<Voicemail>();
			for (Voicemail vm : getDb().getAllVMs()) {
				if (vm.isTargetActive()) {
					newList.add(vm);
				}
			}

			// Replaces the subscriber list rather than adding to it, so any earlier manual choices
			// are dropped.
			getSelectedVoicemailDistributionList().setSubscribers(newList);
		}
	}

	private final class DeselectAllCommand extends ActionCommand {
		public DeselectAllCommand() {
			super("Button_DeselectAll");
		}

		@Override
		protected void doExecuteCommand() {
			// A new empty list replaces the old one, which makes the subscribers page's not-empty
			// check fail until something is chosen again.
			getSelectedVoicemailDistributionList().setSubscribers(new ArrayList<Voicemail>());
		}
	}
}
