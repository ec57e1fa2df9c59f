/*
 * Runs a save flow that subclasses shape through the hooks isForceSave, showConfirmationDialog,
 * checkPassword, preSave and postSave. doExecuteCommand commits the current view and may launch
 * the password command. It then asks the user to save, skip or cancel, or saves directly, or goes
 * straight to postSave when nothing needs saving. A save runs SaveRunnable inside a
 * SaveProgressDialog, which checks unit limits, writes a backup file, commits the data manager and
 * reloads the port file.
 */
package com.welvotor.ui.commands.fileMenu.save;

import com.welvotor.data.FileTransferMonitor;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.data.impl.FileTransferEntry;
import com.welvotor.data.impl.SaveDefaultingErrorInterceptor;
import com.welvotor.data.impl.SystemDataManagerImpl;
import com.welvotor.model.Box;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.GenericConfimationDialog;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.dialog.GenericProgressDialog;
import com.welvotor.ui.dialog.RebootProgressDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.util.portConflict.PortFileLoader;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ConfirmationDialog;

public abstract class AbstractSaveCommand extends PhoenixCommand {

	private static final long EXPECTED_MAX_FILE_SIZE = 2500000L;

	@Override
	protected void doExecuteCommand() {
		
		// Pushes the view's pending edits into the data with validation off so invalid fields do
		// not block the commit, then turns validation back on for later steps.
		setValidatingCurrentView(false);
		commitCurrentView();
		setValidatingCurrentView(true);
		
		// The setPasswordCommand runs before saving only when connected to a system that has no
		// stored password and checkPassword allows the check.
		if(getCommunicationManager().isSystem() && checkPassword() && !isPasswordProtected()) {
			((AbstractCommand)getApplicationWindow().getCommandManager().getCommand("setPasswordCommand")).execute();
		}
		
		// A save happens only when connected and either the data manager is dirty or the subclass
		// forces it; otherwise postSave runs at once.
		if(getCommunicationManager().isConnected() && (isForceSave() || getDataManager().isDirty())) {
			ConfirmationDialog dialog = new GenericConfimationDialog("closeCommand.label", "CLOSE_EDIT_Warning") {
				
				/**
				 * Closes without saving the pending changes
				 */
				private AbstractCommand noSaveCommand = new ActionCommand("noCommand") {
					@Override
					protected void doExecuteCommand() {
						onNoSave();
					}
				};
				
				@Override
				protected String getCancelCommandId() {
					return "cancelCommand";
				}
				@Override
				protected Object[] getCommandGroupMembers() {
					return new AbstractCommand[] {getFinishCommand(), noSaveCommand};
				}
				@Override
				protected void onConfirm() {
					this.dispose();
					executeSave();
				}
				// Skipping the save cancels the dialog, turns off view validation and committing,
				// then runs postSave without saving.
				protected void onNoSave() {
					super.onCancel();
					setValidatingCurrentView(false);
					setCommittingCurrentView(false);
					postSave();
				};
			};
			if(showConfirmationDialog()) {
				AWTEventThreadHelper.showDialog(dialog);
			} else {
				executeSave();
			}
		} else {
			postSave();
		}
		
	}

	/**
	 * A stored non-empty password counts as protected. A read failure is logged and also counts as
	 * protected, so the password command is not launched.
	 */
	private boolean isPasswordProtected() {
		try {
			String pass = getDataManager().get("/db/System/password");
			if(pass != null && pass.length() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (TSDataAccessException e) {
			logger.error("Failed to retrieve password", e);
			return true;
		}
	}

	protected boolean isForceSave() {
		return false;
	}

	private void executeSave() {
		// Nothing happens if the current view refuses to close. A null or empty command text falls
		// back to the saveCommand.label key for the dialog title.
		if(canCloseCurrentView()) {
			String title = getText();
			if(title == null || title.isEmpty()) {
				title = "saveCommand.label";
			}
			JFrame parent = (JFrame)getApplicationWindow().getControl();
			SaveProgressDialog dialog = new SaveProgressDialog(parent, title, "SAVE_Wait");
			// The reboot listener and the ignore-next-reboot flag are set only around the save
			// run. A REBOOT_STARTED event switches this dialog to a rebooting message, and both
			// settings are undone once showAndRun returns.
			getCommunicationManager().addPropertyChangeListener("REBOOT_STARTED", dialog);
			RebootProgressDialog.ignoreNextReboot();
			dialog.showAndRun(new SaveRunnable(dialog));
			getCommunicationManager().removePropertyChangeListener("REBOOT_STARTED", dialog);
			RebootProgressDialog.cancelIgnoreNextReboot();
		}
	}

	/**
	 * Maps backup transfer progress to 0–90 percent, done to 90 and saveComplete to 100; the
	 * start, cloned and fail callbacks leave the bar unchanged.
	 */
	private class SaveProgressDialog extends GenericProgressDialog implements PropertyChangeListener, FileTransferMonitor {
		
		public SaveProgressDialog(Window owner, String title, String messageKey) {
			super(owner, title, messageKey);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			setMessageKey("SYSTEM_REBOOTING");
			getProgressBar().setIndeterminate(true);
		}
		
		@Override
		protected JComponent createDialogContentPane() {
			JComponent comp = super.createDialogContentPane();
			JProgressBar bar = getProgressBar();
			bar.setIndeterminate(false);
			bar.setMaximum(100);
			return comp;
		}
		
		public void saveComplete() {
			getProgressBar().setValue(100);
		}

		@Override
		public void cloned(FileTransferEntry entry) {
		}

		@Override
		public void done(FileTransferEntry entry) {
			getProgressBar().setValue(90);
		}

		@Override
		public void fail(FileTransferEntry entry) {
		}

		@Override
		public void progressUpdate(FileTransferEntry entry, long current, long total) {
			// Progress is the current count over the fixed expected size rather than the reported
			// total, capped at 90: 1,250,000 gives 50, and 3,000,000 gives 120, shown as 90.
			double t = new Double(EXPECTED_MAX_FILE_SIZE);
			double c = new Double(current);
			
			double percent = c/t;
			int taskProgress = new Double(100 * percent).intValue();
			if(taskProgress > 90) {
				taskProgress = 90;
			}
			getProgressBar().setValue(taskProgress);
		}

		@Override
		public void start(FileTransferEntry entry) {
		}
	};
	
	private class SaveRunnable implements Runnable {
		private SaveDefaultingErrorInterceptor errorInterceptor = new SaveDefaultingErrorInterceptor();
		private SaveProgressDialog dialog;
		
		
		public SaveRunnable(SaveProgressDialog dialog) {
			super();
			this.dialog = dialog;
		}


		@Override
		public void run() {
			boolean saveDone = false;
			// preSave runs before validation. If the configuration is over its limits, the run
			// ends with an error dialog and postSave is not called.
			preSave();
			if (validateConfiguration()) {
				try {
					errorInterceptor.clearErrors();
					getDataManager().addRequestErrorInterceptor(errorInterceptor);
					// The backup file is written before the commit, with the progress dialog as
					// transfer monitor; after the commit, the port file loader is made to reload
					// through the communication manager.
					getDataManager().createBackupFile(SystemDataManagerImpl.BACKUP_FILE, dialog);
					getDataManager().commit();
					
					dialog.saveComplete();
					PortFileLoader pfLoader = PortFileLoader.getInstance();
					pfLoader.setCommunicationManager(getCommunicationManager());
					pfLoader.forceReload();
					
					saveDone = true;
				} catch (TSDataAccessException e) {
					logger.error("Failed to save changes", e);
					// When the interceptor recorded failing values and reset them, run is called
					// again, repeating preSave, validation and the save. The retry calls postSave
					// itself on success, while this call's saveDone stays false.
					if(errorInterceptor.wasErrorFound() && errorInterceptor.setErrorsToDefaults(getDataManager())) {
						// retry the save with the failing values reset to defaults
						run();
					} else {
						AWTEventThreadHelper.showDialog(new GenericErrorDialog("SAVE_TO_TS_Error"));
					}
				} finally {
					try {
						getDataManager().removeRequestErrorInterceptor(errorInterceptor);
					} catch (Exception e) {
						logger.error("Failed to remove error interceptor");
					}
				}
			}
			if(saveDone) {
				postSave();
			}
		}
		
	}
	
	protected void postSave() {}


	/**
	 * Limits come only from active boxes. Per box, local extensions are capped at analog plus IP
	 * extensions and remote ones at the remote limit. Auto attendants and voice mail distributions
	 * are capped by the largest value of any active box, not their sum. Box ids must lie in 1 to
	 * 4, matching the four array slots.
	 */
	private boolean validateConfiguration() {
		try {
			int[] maxLExts = new int[4];
			Arrays.fill(maxLExts, 0);
			int[] maxRExts = new int[4];
			Arrays.fill(maxRExts, 0);
			int maxAAs = 0;
			int maxVMBroadcasts = 0;
			
			for(Box box: getDb().getBox()) {
				if(!box.isActive()) {
					continue;
				}
				int index = box.getBoxId() - 1;
				maxLExts[index] = box.getExtensions() + box.getIpExtensions();
				maxRExts[index] = box.getRemoteExtensions();
				maxAAs = Math.max(maxAAs, box.getAvailableAutoAttendants());
				maxVMBroadcasts = Math.max(maxVMBroadcasts, box.getAvailableVoiceMailDistributions());
			}
			
			int[] lextCount = new int[4];
			Arrays.fill(lextCount, 0);
			int[] rextCount = new int[4];
			Arrays.fill(rextCount, 0);
			int aaCount = 0;
			int vmBroadcastCount = 0;
			
			
			DataBunch bunch = new DataBunch("/db/localVM/box/activationType", true);
			getDataManager().get(bunch);
			for(DataEntry entry : bunch.getEntries()) {
				// Counts one local extension for each activation type starting with LEXT_ENABLED,
				// assigned to the box id taken from its path.
				if(entry.getValue().startsWith("LEXT_ENABLED")) {
					int boxId = entry.getPathContext("/db/localVM/box");
					int index = boxId - 1;
					lextCount[index] ++;
				}
			}
			
			bunch = new DataBunch("/db/remoteVM/box/activationType", true);
			getDataManager().get(bunch);
			for(DataEntry entry : bunch.getEntries()) {
				if(entry.getValue().startsWith("REXT_ENABLED")) {
					int boxId = entry.getPathContext("/db/remoteVM/box");
					int index = boxId - 1;
					rextCount[index] ++;
				}
			}
			
			bunch = new DataBunch("/db/autoAttendant/active", true);
			getDataManager().get(bunch);
			for(DataEntry entry : bunch.getEntries()) {
				if("1".equals(entry.getValue())) {
					aaCount++;
				}
			}

			bunch = new DataBunch("/db/voiceMailDistributionList/entry/active", true);
			getDataManager().get(bunch);
			for(DataEntry entry : bunch.getEntries()) {
				if("1".equals(entry.getValue())) {
					vmBroadcastCount++;
				}
			}
			
			// A count equal to its limit passes. The first box over its local or remote limit
			// shows that limit and box id and stops validation, e.g. 17 local extensions on a box
			// with 4 analog and 12 IP exceeds 16. Counts on inactive boxes are not checked.
			for(Box box: getDb().getBox()) {
				if(!box.isActive()) {
					continue;
				}
				int index = box.getBoxId() - 1;
				if(lextCount[index] > maxLExts[index]) {
					AWTEventThreadHelper.showDialog(new GenericErrorDialog("ExtensionDetails.unitLimitReached.error", maxLExts[index], box.getBoxId()));
					return false;
				}
				if(rextCount[index] > maxRExts[index]) {
					AWTEventThreadHelper.showDialog(new GenericErrorDialog("RemoteExtensionDetails.unitLimitReached.error", maxRExts[index], box.getBoxId()));
					return false;
				}
			}
			if(aaCount > maxAAs) {
				AWTEventThreadHelper.showDialog(new GenericErrorDialog("autoattendant.unitLimitReached.error", maxAAs));
				return false;
			}

			if(vmBroadcastCount > maxVMBroadcasts) {
				AWTEventThreadHelper.showDialog(new GenericErrorDialog("Invalid Configuration"));
				return false;
			}
		} catch (TSDataAccessException e) {
			AWTEventThreadHelper.showDialog(new GenericErrorDialog("SAVE_TO_TS_Error"));
			return false;
		}
		return true;
	}

	protected boolean showConfirmationDialog() {
		return true;
	}

	protected boolean checkPassword() {
		return true;
	}
	
	protected void preSave() {}
}
