/*
 * Holds the state of the add-voicemail wizard: the GeneralVM being created, which both pages
 * share, and a data-manager transaction that spans the whole dialog. Showing the wizard opens a
 * fresh transaction, Cancel reverts it and clears the voicemail, and Finish commits it. Its
 * select-all and deselect-all commands are placed in the dialog by the caller and write the
 * voicemail's notification list directly.
 */
package com.welvotor.ui.view.generalVMs;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.GeneralVM;
import com.welvotor.model.LocalExt;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.wizard.common.PhoenixWizard;

import java.util.ArrayList;
import java.util.List;

import org.springframework.richclient.command.ActionCommand;

public class AddGeneralVoicemailWizard extends PhoenixWizard {

	private final CommunicationManager communicationManager;

	/**
	 * Created once per wizard so the dialog can show and hide the same instances as the page
	 * changes.
	 */
	private final ActionCommand selectAllCommand = new SelectAllCommand();
	private final ActionCommand deselectAllCommand = new DeselectAllCommand();
	private GeneralVM selectedVoicemail;

	public AddGeneralVoicemailWizard(CommunicationManager communicationManager, GeneralVM voicemail) {
		super("AddGeneralVoicemailWizard");
		this.communicationManager = communicationManager;
		this.selectedVoicemail = voicemail;

		// The order of addPage sets the flow: the info page first, then the extensions page.
		addPage(new AddGeneralVoicemailInfoWizardPage(this, getDb()));
		addPage(new AddGeneralVoicemailExtsWizardPage(this, getDb()));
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
		// Any open transaction is reverted before a new one starts. A revert failure is only
		// logged, so the wizard still opens.
		try {
			getDataManager().revertTransaction();
		} catch (TSDataAccessException e) {
			logger.error("Failed to revert transaction", e);
		}
		getDataManager().startTransaction();
	}

	@Override
	protected boolean onCancel() {
		// Clearing the voicemail tells the caller that nothing was added.
		selectedVoicemail = null;
		try {
			getDataManager().revertTransaction();
		} catch (TSDataAccessException e) {
			logger.error("Failed to revert transaction", e);
		}
		return super.onCancel();
	}

	@Override
	protected boolean onFinish() {
		// A commit failure is logged and shown, and the wizard stays open, so the caller does not go
		// on as if the voicemail was saved.
		try {
			getDataManager().commitTransaction();
		} catch (TSDataAccessException e) {
			logger.error("Failed to commit transaction", e);
			new GenericErrorDialog("Connect_Error").showDialog();
			return false;
		}
		return true;
	}

	public GeneralVM getSelectedVoicemail() {
		return selectedVoicemail;
	}

	public void setSelectedVoicemail(GeneralVM selectedVoicemail) {
		this.selectedVoicemail = selectedVoicemail;
	}

	private final class SelectAllCommand extends ActionCommand {

		public SelectAllCommand() {
			super("Button_SelectAll");
		}

		@Override
		protected void doExecuteCommand() {
			List<LocalExt> newList = new ArrayList<LocalExt>();
			// Only active extensions are taken, matching the filter on the extensions page's list.
			for (LocalExt ext : getDb().getAllLocalExts()) {
				if (ext.isTargetActive()) {
					newList.add(ext);
				}
			}
			AddGeneralVoicemailWizard.this.selectedVoicemail.setExtToNotify(newList);
		}
	}

	private final class DeselectAllCommand extends ActionCommand {

		public DeselectAllCommand() {
			super("Button_DeselectAll");
		}

		@Override
		protected void doExecuteCommand() {
			// Deselecting sets a new empty list rather than null.
			AddGeneralVoicemailWizard.this.selectedVoicemail.setExtToNotify(new ArrayList<LocalExt>());
		}
	}
}
