/*
 * Runs a single-page wizard that edits a speed dial entry chosen in advance, inside a data manager
 * transaction. onAboutToShow reverts any pending transaction and starts a new one. Cancel reverts
 * the transaction and clears the selected entry, and finish commits it. Afterwards the caller
 * reads getSelectedSpeedDial, where null means the wizard was cancelled.
 */
package com.welvotor.ui.view.speeddials;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.SpeedDialEntry;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.wizard.common.PhoenixWizard;

public class AddSpeedDialWizard extends PhoenixWizard {
	private final CommunicationManager communicationManager;
	/**
	 * Set by the constructor and made the form object by the page when it is shown; onCancel sets
	 * it to null.
	 */
	private SpeedDialEntry selectedSpeedDial;
	
	public AddSpeedDialWizard(CommunicationManager communicationManager, SpeedDialEntry speedDial) {
		super("AddRemoteExtensionWizard");
		
		this.communicationManager = communicationManager;
		this.selectedSpeedDial = speedDial;
		
		addPage(new AddSpeedDialWizardPage(this, getDb()));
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
			// Reverting first throws away leftover uncommitted changes, so the new transaction
			// starts from the stored state. A revert failure is only logged, and the transaction
			// is still started.
			getDataManager().revertTransaction();
		} catch (TSDataAccessException e) {
			logger.error("Failed to revert transaction", e);
		}
		getDataManager().startTransaction();
	}

	@Override
	protected boolean onCancel() {
		selectedSpeedDial = null;
		
		// Change is worthless now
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
			// A commit failure is logged and shown, and the wizard stays open instead of closing as
			// finished.
			getDataManager().commitTransaction();
		} catch (TSDataAccessException e) {
			logger.error("Failed to commit transaction", e);
			new GenericErrorDialog("Connect_Error").showDialog();
			return false;
		}
		
		return true;
	}
	
	public SpeedDialEntry getSelectedSpeedDial() {
		return selectedSpeedDial;
	}

	public void setSelectedSpeedDial(SpeedDialEntry selectedSpeedDial) {
		this.selectedSpeedDial = selectedSpeedDial;
	}
}
