/*
 * Runs a two-page wizard that holds the extension being added and wraps the work in a data
 * transaction. When shown, it reverts any open transaction and starts a new one. Cancel clears the
 * selected extension and reverts the transaction. Finish copies the location from a matching
 * active extension, sets the voicemail label, then commits. Both pages share the extension through
 * getSelectedExtension and setSelectedExtension.
 */
package com.welvotor.ui.view.localExts.command;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.LocalExt;
import com.welvotor.model.PhoneModel;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.wizard.common.PhoenixWizard;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AddLocalExtensionWizard extends PhoenixWizard {

	private static Log logger = LogFactory.getLog(AddLocalExtensionWizard.class);

	private final CommunicationManager communicationManager;
	private LocalExt selectedExtension;

	public AddLocalExtensionWizard(CommunicationManager communicationManager, LocalExt initialExt) {
		super("AddExtensionWizard");
		this.communicationManager = communicationManager;

		this.selectedExtension = initialExt;

		// Page order matters: the initial page comes first and the info page second; the button
		// handling in AddLocalExtensionCommand depends on these page classes.
		addPage(new AddLocalExtInitialWizardPage(this, getDb()));
		addPage(new AddLocalExtInfoWizardPage(this, getDb()));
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
			// Reverting first drops changes left from an earlier unfinished run; a failed revert
			// is only logged, and the new transaction is still started.
			getDataManager().revertTransaction();
		} catch (TSDataAccessException e) {
			logger.error("Failed to revert transaction",e );
		}
		getDataManager().startTransaction();
	}

	@Override
	protected boolean onCancel() {
		// Don't return the selected ext if they cancel out of the wiz
		selectedExtension = null;
		try {
			getDataManager().revertTransaction();
		} catch (TSDataAccessException e) {
			logger.error("Failed to revert transaction",e );
		}
		return super.onCancel();
	}

	@Override
	protected boolean onFinish() {
		try {
			ConfigurationDb db = getDb();

			// Takes the location of the first active RTX_3080 extension whose MAC address equals
			// the new one's; extensions without a MAC address are skipped.
			for(LocalExt lext : db.getAllLocalExts()) {
				if (lext.isActive() && lext.getPhoneModel() == PhoneModel.RTX_3080 && lext.getMacAddress() != null && lext.getMacAddress().equals(selectedExtension.getMacAddress())) {
					selectedExtension.setLocation(lext.getLocation());
					break;
				}
			}

			// For example, first name Ann and last name Lee give the label "Ann Lee".
			selectedExtension.getVoicemail().setLabel(selectedExtension.getFirstName() + " " + selectedExtension.getLastName());

			getDataManager().commitTransaction();
			return true;
		} catch (TSDataAccessException e) {
			logger.error("Failed to commit transaction",e );
			// A failed commit is logged and reported with the Connect_Error dialog.
			new GenericErrorDialog("Connect_Error").showDialog();
		}
		// Returns false when the commit fails, so the dialog stays open and the caller does not
		// use an extension that was never stored.
		return false;
	}

	public LocalExt getSelectedExtension() {
		return selectedExtension;
	}

	public void setSelectedExtension(LocalExt selectedExtension) {
		this.selectedExtension = selectedExtension;
	}
}
