/*
 * A timeout prompt whose Reconnect button reconnects to the timed-out system and locks it, and
 * whose Exit button disconnects and returns to the initial view. After a successful lock, two
 * pairs of date and time entries are read. If they differ, a nested dialog offers Combine, which
 * runs refresh, or Reload, which runs reload. Either choice blanks the page, closes any running
 * setup wizard, reloads the data and then restores the previous page and wizard. Every failure
 * goes through connectionFailed, which shows an error, resets to the initial view and disconnects
 * on the event thread. The nested dialog writes the outer wizard field and static
 * InitialSetupWizard flags.
 */
package com.welvotor.ui.dialog;

import com.welvotor.comm.api.TSSystem;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.ui.view.common.AbstractValidatedView;
import com.welvotor.ui.view.common.PhoenixView;
import com.welvotor.ui.wizard.common.PhoenixWizard;
import com.welvotor.ui.wizard.initialSetup.InitialSetupWizard;

import javax.swing.SwingUtilities;

import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.command.AbstractCommand;

/**
 * <p>
 * Prompts the user if they want to reconnect to system after a timeout.
 * <p>
 * If they answer yes, reconnect to the box based on the last info we used to connect to it.
 * If they answer no, disconnect completely and return to the initial connect form.
 */
public class TimeoutDialog extends GenericConfimationDialog {

	@SuppressWarnings("serial")
	private class ConfigChangedDialog extends GenericConfimationDialog {

		public ConfigChangedDialog() {
			super("InactiveTimeout_Title", "Lock_Expired_Config_Change_Text");
		}
		@Override
		protected String getFinishCommandId(){
			return "Button_Combine";
		}
		@Override
		protected String getCancelCommandId(){
			return "Button_Reload";
		}
		
		/**
		 * Closes any running wizard with its cancel command and sets COMBINE_KEY so the wizard can
		 * tell a combine from a reload.
		 */
		@Override
		protected void onConfirm() {
			super.onConfirm();
			// The active view id is taken before the deferred work switches to EmptyView, so the
			// same page can be shown again afterwards.
			final String currentView = getActiveWindow().getPage().getActiveComponent().getId();
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Validation and committing are switched off first, so the view being hidden
					// does not validate or commit while the data is refreshed.
					setValidatingCurrentView(false);
					setCommittingCurrentView(false);
					getActiveWindow().showPage("EmptyView");
					
					// WIZARD_RUNNING_KEY is non-null only while the setup wizard is open; its
					// reference is kept in the outer wizard field so the wizard can be reopened
					// below.
					if (InitialSetupWizard.WIZARD_RUNNING_KEY != null){
						wizard = (PhoenixWizard) InitialSetupWizard.WIZARD_RUNNING_KEY;
						InitialSetupWizard.CLOSED_ON_TIMEOUT = false;
						InitialSetupWizard.COMBINE_KEY = true;
						wizard.getDialog().getCancelCommand().execute();
						
					}
					
					new GenericProgressDialog(getActiveWindow().getControl(), "MenuItem_Combine", "COMBINE_Wait", new Runnable(){
						public void run() {
							try {
								communicationManager.getDataManager().refresh();
							} catch (TSDataAccessException e) {
								logger.error("Failed to reload", e);
							}
						}});
					getActiveWindow().showPage(currentView);
					
					// Reopens the setup wizard through its command once the data has been
					// reloaded, because it was closed above.
					if (wizard != null){
						((AbstractCommand) getActiveWindow().getCommandManager().getCommand("showSetupWizardCommand")).execute();
					}
				}});
			
			
		}
		
		/**
		 * Same sequence as onConfirm, except that a running wizard is closed with its finish
		 * command, COMBINE_KEY is not set, and the data is reloaded instead of refreshed.
		 */
		@Override
		protected void onCancel() {
			super.onCancel();
			final String currentView = getActiveWindow().getPage().getActiveComponent().getId();
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setValidatingCurrentView(false);
					setCommittingCurrentView(false);
					getActiveWindow().showPage("EmptyView");
					if (InitialSetupWizard.WIZARD_RUNNING_KEY != null){
						wizard = (PhoenixWizard) InitialSetupWizard.WIZARD_RUNNING_KEY;
						InitialSetupWizard.CLOSED_ON_TIMEOUT = false;
						wizard.getDialog().getFinishCommand().execute();
						
					}
					
					new GenericProgressDialog(getActiveWindow().getControl(), "MenuItem_Reload", "RELOAD_Wait", new Runnable(){
						public void run() {
							try {
								communicationManager.getDataManager().reload();
							} catch (TSDataAccessException e) {
								logger.error("Failed to reload", e);
							}
						}});
					getActiveWindow().showPage(currentView);
					
					if (wizard != null){
						((AbstractCommand) getActiveWindow().getCommandManager().getCommand("showSetupWizardCommand")).execute();
					}
				}});
		}
	}

	private final CommunicationManager communicationManager;
	private TSSystem timedoutSystem;
	/**
	 * Set by the nested dialog; when non-null, the setup wizard command runs again after a combine
	 * or reload.
	 */
	PhoenixWizard wizard = null;
	

	public TimeoutDialog(final TSSystem timedoutSystem, final CommunicationManager communicationManager, final String messageKey, final Object... messageParams) {
		super("InactiveTimeout_Title", messageKey, messageParams);
		this.timedoutSystem = timedoutSystem;
		this.communicationManager = communicationManager;
	}
	
	@Override
	protected String getFinishCommandId(){
		return "Button_Reconnect";
	}
	@Override
	protected String getCancelCommandId(){
		return "Button_Exit";
	}

	/**
	 * msgKey may be null, in which case no error dialog is shown but the view still resets and the
	 * connection is still dropped.
	 */
	private void connectionFailed(final String msgKey, final Object... args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (msgKey != null)
					new GenericErrorDialog(msgKey, args).showDialog();
				getActiveWindow().showPage("initialView");
				communicationManager.disconnect();
			}
		});
	}

	@Override
	protected void onConfirm() {
		logger.info("Timeout - Reconnecting to: " + timedoutSystem.getConnectionInfo());
		// The system is locked only after connect succeeds; a failed connect reports the
		// connection info as the message argument.
		if (timedoutSystem.connect()) {
			//Lock system
			try {
				final String error = communicationManager.lockSystem();
				// A null result from lockSystem means the lock was taken; any other value is
				// appended to form the error message key, so "X" gives "WELVOTOR_LOCKED_X".
				if (error == null) {
					//Check if config has changed
					try {
						final DataManager dm = communicationManager.getDataManager();
						// All four entries go into one bunch, so a single get call fills every
						// value.
						final DataBunch bunch = new DataBunch();
						final DataEntry currentDateEntry = new DataEntry("/db/System/currentLastConfigChangeDate");
						bunch.add(currentDateEntry);
						final DataEntry currentTimeEntry = new DataEntry("/db/System/currentLastConfigChangeTime");
						bunch.add(currentTimeEntry);
						final DataEntry dateEntry = new DataEntry("/db/System/lastConfigChangeDate");
						bunch.add(dateEntry);
						final DataEntry timeEntry = new DataEntry("/db/System/lastConfigChangeTime");
						bunch.add(timeEntry);
						dm.get(bunch);
						// Each date and its time are joined into one string, so the two timestamps
						// match only if both parts are equal.
						final String boxChange = currentDateEntry.getValue() + currentTimeEntry.getValue();
						final String configChange = dateEntry.getValue() + timeEntry.getValue();
						if (!(boxChange.equals(configChange))){
							SwingUtilities.invokeLater(new Runnable(){
								public void run(){
									new ConfigChangedDialog().showDialog();
								}
							});
						}
					} catch (final TSDataAccessException e) {
						// No return follows here, so super.onConfirm still runs after this
						// failure, as it does after a failed connect.
						logger.error("Timeout - Failed to open session", e);
						connectionFailed("OPEN_SESSION_FAILED");
					}
				} else { //Failed to lock system
					connectionFailed("WELVOTOR_LOCKED_" + error);				
					// The lock paths return early and skip super.onConfirm; connectionFailed
					// handles the reset instead.
					return;
				}
			} catch (final TSDataAccessException e) {
				logger.error("Timeout - Failed to lock system", e);
				connectionFailed("Connect_Error");
				return;
			}					
		}
		else {
			logger.error("Timeout - Failed to reconnect to: " + timedoutSystem.getConnectionInfo());
			connectionFailed("CONNECT_ERROR_MSG", timedoutSystem.getConnectionInfo());
		}
		super.onConfirm();
	}

	@Override
	protected void onCancel() {
		// Validation and committing are stopped before the page is left, so the current view does
		// not try to save against a connection that is about to close.
		setValidatingCurrentView(false);
		setCommittingCurrentView(false);
		getActiveWindow().showPage("initialView");
		communicationManager.disconnect();
		super.onCancel();
	}

	/**
	 * Does nothing when the active component is not an AbstractValidatedView, and also when there
	 * is no active component, since instanceof is false for null.
	 */
	protected void setValidatingCurrentView(final boolean validating) {
		final PageComponent activeComponent = getActiveWindow().getPage().getActiveComponent();
		if (activeComponent instanceof AbstractValidatedView)
			((AbstractValidatedView) activeComponent).setValidating(validating);
	}

	protected void setCommittingCurrentView(final boolean committing) {
		final PageComponent activeComponent = getActiveWindow().getPage().getActiveComponent();
		if (activeComponent instanceof PhoenixView)
			((PhoenixView) activeComponent).setCommitting(committing);
	}
}
