/*
 * Asks the user, after an inactivity timeout, whether to reconnect to the timed-out system or
 * exit. Reconnecting connects and locks the system, then compares the current and the last
 * configuration change date and time. If they differ, a second dialog lets the user choose between
 * combining, which refreshes the data, and reloading it. Each failure is reported on the event
 * thread, then the window returns to initialView and disconnects; Exit does the same without a
 * message.
 */
package com.welvotor.phoenix.application;

import com.welvotor.comm.api.TSSystem;
import com.welvotor.phoenix.common.ui.GenericConfimationDialog;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.common.ui.GenericProgressDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;

import javax.swing.SwingUtilities;

public class TimeoutDialog extends GenericConfimationDialog {

	private final CommunicationManager communicationManager;
	private TSSystem timedoutSystem;
	
	public TimeoutDialog(TSSystem timedoutSystem, 
			CommunicationManager communicationManager,
			String messageKey, Object... formatArgs) {
		super("InactiveTimeout_Title", messageKey, formatArgs);
		this.timedoutSystem = timedoutSystem;
		this.communicationManager = communicationManager;
	}

	@Override
	protected String getFinishCommandId() {
		return "Button_Reconnect";
	}

	@Override
	protected String getCancelCommandId() {
		return "Button_Exit";
	}
	
	/**
	 * Runs on the Swing event thread; a null msgKey skips the error dialog but still returns to
	 * initialView and disconnects.
	 */
	private void connectionFailed(final String msgKey, final Object... args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(msgKey != null)
					new GenericErrorDialog(msgKey, args).showDialog();
				
				getActiveWindow().showPage("initialView");
				communicationManager.disconnect();
			}
		});
	}
	
	@Override
	protected void onConfirm() {
		// super.onConfirm at the end also runs after a failed connect or a failed read, but both
		// lock failure paths return before reaching it.
		logger.info("Timeout - Reconnecting to: " + timedoutSystem.getConnectionInfo());
		if(!timedoutSystem.connect()) {
			logger.error("Timeout - Failed to reconnect to: " 
					+ timedoutSystem.getConnectionInfo());
			connectionFailed("CONNECT_ERROR_MSG", timedoutSystem.getConnectionInfo());			
		} else {
			// open a session
			try {
				// A non-null result is a lock error code appended to "WELVOTOR_LOCKED_" to form
				// the message key.
				String error = communicationManager.lockSystem();
				
				if (error != null) {					
					connectionFailed("WELVOTOR_LOCKED_" + error);
					return;
				}
			} catch(TSDataAccessException e) {
				logger.error("Timeout - Failed to lock system", e);
				connectionFailed("Connect_Error");
				return;
			}
			
			try {
				DataManager dataManager = communicationManager.getDataManager();

				// All four entries are fetched in a single get call, and their values are then
				// read back from the same entry objects.
				DataBunch bunch = new DataBunch();
				DataEntry currentDateEntry = new DataEntry(
						"/db/System/currentLastConfigChangeDate");
				bunch.add(currentDateEntry);

				DataEntry currentTimeEntry = new DataEntry(
						"/db/System/currentLastConfigChangeTime");
				bunch.add(currentTimeEntry);

				DataEntry dateEntry = new DataEntry(
						"/db/System/lastConfigChangeDate");
				bunch.add(dateEntry);

				DataEntry timeEntry = new DataEntry(
						"/db/System/lastConfigChangeTime");
				bunch.add(timeEntry);

				dataManager.get(bunch);

				// Date and time are joined before comparing, so a difference in either one makes
				// the pair differ; equal dates with different times still show the dialog.
				String boxChange = currentDateEntry.getValue()
						+ currentTimeEntry.getValue();

				String configChange = dateEntry.getValue()
						+ timeEntry.getValue();

				if (!boxChange.equals(configChange)) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							new ConfigChangedDialog().showDialog();
						}
					});
				}

			} catch (TSDataAccessException e) {
				logger.error("Timeout - Failed to open session", e);
				connectionFailed("OPEN_SESSION_FAILED");
			}
		}
	
		super.onConfirm();
	}
	
	@Override
	protected void onCancel() {
		getActiveWindow().showPage("initialView");
		communicationManager.disconnect();
		
		super.onCancel();
	}

	/**
	 * Shown when the configuration dates differ. Combine refreshes the data and Reload reloads it,
	 * and both show EmptyView while the work runs.
	 */
	private class ConfigChangedDialog extends GenericConfimationDialog {

		public ConfigChangedDialog() {
			super("InactiveTimeout_Title", "Lock_Expired_Config_Change_Text");
		}

		@Override
		protected String getFinishCommandId() {
			return "Button_Combine";
		}

		@Override
		protected String getCancelCommandId() {
			return "Button_Reload";
		}

		@Override
		protected void onConfirm() {
			super.onConfirm();			
			
			// The active view's id is captured after the dialog closes, so the same view can be
			// shown again once the refresh is done.
			final String currentView = getActiveWindow().getPage()
					.getActiveComponent().getId();
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The data manager refreshes inside a progress dialog, then the saved view
					// returns; a refresh failure is only logged.
					getActiveWindow().showPage("EmptyView");
					
					new GenericProgressDialog(getActiveWindow().getControl(), 
							"MenuItem_Reload", "RELOAD_Wait", new Runnable() {
								public void run() {
									try {
										TimeoutDialog.this.communicationManager.getDataManager().refresh();
									} catch (TSDataAccessException e) {
										logger.error("Failed to reload", e);
									}
								}
					});				
					getActiveWindow().showPage(currentView);
				}
			});
			
		}

		@Override
		protected void onCancel() {
			super.onCancel();
						
			final String currentView = getActiveWindow().getPage()
				.getActiveComponent().getId();
		
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Same sequence as Combine, but it calls reload instead of refresh.
					getActiveWindow().showPage("EmptyView");					
					new GenericProgressDialog(getActiveWindow().getControl(),
						"MenuItem_Reload", "RELOAD_Wait", new Runnable() {
							public void run() {
								try {
									TimeoutDialog.this.communicationManager.getDataManager()
											.reload();
								} catch (TSDataAccessException e) {
									logger.error("Failed to reload", e);
								}
							}
					});				
					getActiveWindow().showPage(currentView);
				}
			});
		}
	}
}
