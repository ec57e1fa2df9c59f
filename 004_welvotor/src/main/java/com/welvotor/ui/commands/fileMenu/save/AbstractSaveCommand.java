/*
 * Saves pending configuration changes to the connected system. doExecuteCommand commits the
 * current view and may first run setPasswordCommand. When connected and there is something to
 * save, it offers save, no-save or cancel. executeSave opens a progress dialog and hands
 * SaveRunnable to it; that runnable checks unit limits, backs up, commits, pushes the global dial
 * plan file and reloads port files. Subclasses shape the flow through isForceSave,
 * showConfirmationDialog, checkPassword, preSave and postSave. postSave runs after a successful
 * save, after choosing not to save, or when nothing needed saving.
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

import org.apache.commons.lang.StringUtils;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ConfirmationDialog;

public abstract class AbstractSaveCommand extends PhoenixCommand {
	/**
	 * Stands in for the transfer total when scaling progress, so 1,250,000 bytes transferred shows
	 * as 50%.
	 */
	private static final long EXPECTED_MAX_FILE_SIZE = 2500000L;

	@SuppressWarnings("serial")
	private class SaveRunnable implements Runnable {
		/**
		 * Kept across retries and cleared at the start of each attempt, so it only reports errors
		 * from the current commit.
		 */
		private SaveDefaultingErrorInterceptor errorInterceptor = new SaveDefaultingErrorInterceptor();
		private SaveProgressDialog dialog;

		public SaveRunnable(SaveProgressDialog dialog) {
			this.dialog = dialog;
		}

		
		@Override
		public void run() {
			boolean saveDone = false;
			// preSave runs before validation, so it runs even when validation then aborts the
			// save.
			preSave();
			if (!validateConfiguration()) {
				return;
			}
			try {
				this.errorInterceptor.clearErrors();
				getDataManager().addRequestErrorInterceptor(this.errorInterceptor);
				// Passing the dialog as transfer monitor lets backup progress move the bar.
				getDataManager().createBackupFile(SystemDataManagerImpl.BACKUP_FILE, dialog);
				getDataManager().commit();	
				// The dial plan file is pushed only when it changed, the plan is enabled and this
				// system is the master.
				if (getDb().getGlobalDialPlanFile().isDirty() &&
						getDb().getGlobalDialPlan().isEnabled() &&
						getDb().getGlobalDialPlan().isMaster()){
					
					String pwd = getDb().getGlobalDialPlan().getUserName();
					// The user name, padded with spaces to 16 characters, is the encryption key;
					// "admin" gains 11 spaces. rightPad does not shorten longer names.
					pwd = StringUtils.rightPad(pwd, 16, ' ');
					FileTransferEntry entry = 
						new FileTransferEntry("/db/globalDialPlan/pushConfigFile",
								getDb().getGlobalDialPlanFile().getEncryptedInputStream(pwd));					
					// The dirty flag is cleared only once the upload is done, so if upload throws
					// the dial plan file is sent again on the next save.
					getDataManager().upload(entry);
					getDb().getGlobalDialPlanFile().clearDirty();
				}
								
				dialog.saveComplete();
				PortFileLoader pfLoader = PortFileLoader.getInstance();
				pfLoader.setCommunicationManager(getCommunicationManager());
				pfLoader.forceReload();
				saveDone = true;
			} catch (TSDataAccessException e) {
				logger.error("Failed to save changes", e);
				// If the interceptor saw errors and could reset those values to defaults, the
				// whole save is retried, including preSave and validation. This call returns
				// before the saveDone check, so postSave runs at most once, from the retry. The
				// retry registers and removes the interceptor itself, and this finally then
				// removes it again, only logging any exception.
				if (this.errorInterceptor.wasErrorFound() && this.errorInterceptor.setErrorsToDefaults(getDataManager())) {
					this.run();
					return;
				} else {
					AWTEventThreadHelper.showDialog(new GenericErrorDialog("SAVE_TO_TS_Error"));
				}
			} finally {
				try {
					getDataManager().removeRequestErrorInterceptor(this.errorInterceptor );
				} catch (Exception ex) {
					logger.error("Failed to remove error interceptor");
				}
			}
			if (saveDone) {
				postSave();
			}
		}
	}

	/**
	 * Serves both as the transfer monitor for backup and upload and as the listener for
	 * REBOOT_STARTED.
	 */
	private class SaveProgressDialog extends GenericProgressDialog implements PropertyChangeListener, FileTransferMonitor {

		public SaveProgressDialog(Window owner, String title, String messageKey) {
			super(owner, title, messageKey);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Once a reboot starts, byte counts no longer describe progress, so the bar turns
			// indeterminate.
			setMessageKey("SYSTEM_REBOOTING");
			getProgressBar().setIndeterminate(true);
		}

		@Override
		protected JComponent createDialogContentPane() {
			JComponent comp = super.createDialogContentPane();
			JProgressBar bar = getProgressBar();
			// Uses a 0 to 100 scale: transfers fill it up to 90, and saveComplete sets the final
			// 100.
			bar.setIndeterminate(false);
			bar.setMaximum(100);
			return comp;
		}

		public void saveComplete() {
			getProgressBar().setValue(100);
		}

		public void cloned(FileTransferEntry entry) {
		}

		public void done(FileTransferEntry entry) {
			getProgressBar().setValue(90);
		}

		public void fail(FileTransferEntry entry) {

		}

		public void progressUpdate(FileTransferEntry entry, long current, long total) {
			// Ignores total and divides by the fixed size instead. 3,000,000 bytes gives 120,
			// which is clamped to 90.
			double t = new Double(AbstractSaveCommand.EXPECTED_MAX_FILE_SIZE);
			double c = new Double(current);
			double percent = c / t;
			int taskProgress = new Double(100.0 * percent).intValue();
			if (taskProgress > 90) {
				taskProgress = 90;
			}
			getProgressBar().setValue(taskProgress);
		}

		public void start(FileTransferEntry entry) {
		}
	}

	@Override
    @SuppressWarnings("serial")	
	protected void doExecuteCommand() {
		// Commits the current view with validation off, then turns validation back on for later
		// commands.
		setValidatingCurrentView(false);
		commitCurrentView();
		setValidatingCurrentView(true);
		// For a system connection, if the hook allows it and no password is stored, the password
		// command runs before the save.
		if( getCommunicationManager().isSystem() 
				&& checkPassword() && !isPasswordProtected() ) {
			((AbstractCommand) getApplicationWindow().getCommandManager().getCommand("setPasswordCommand")).execute();
		}
		// isForceSave lets a subclass save even when nothing is dirty.
		if (getCommunicationManager().isConnected() && (isForceSave() || getDataManager().isDirty())) {
			ConfirmationDialog dialog = new GenericConfimationDialog("closeCommand.label", "CLOSE_EDIT_Warning") {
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
					// Buttons appear in this order: save, no, cancel.
					return new AbstractCommand[]{getFinishCommand(), noSaveCommand, getCancelCommand()};
				}

				@Override
				protected void onConfirm() {
					// Closes the confirmation before the progress dialog opens.
					this.dispose();
					executeSave();
				}

				@Override
				protected void onCancel() {
					super.onCancel();
				}

				// Closes without saving, turns off validating and committing of the current view,
				// and still runs postSave.
				protected void onNoSave() {
					super.onCancel();	
					AbstractSaveCommand.this.setValidatingCurrentView(false);
					AbstractSaveCommand.this.setCommittingCurrentView(false);
					postSave();
				}
			};
			
			// When a subclass turns off the prompt, the save starts at once.
			if (showConfirmationDialog()) {
				AWTEventThreadHelper.showDialog(dialog);
			} else {
				executeSave();
			}
			
		} else {
			// There is nothing to save, or no connection, so only postSave runs.
			postSave();
		}
	}
	
	private boolean isPasswordProtected() {
		try {
			String pass = getDataManager().get("/db/System/password");
			return ( pass != null && pass.length() > 0) ? true : false;
		} catch (TSDataAccessException e) {
			logger.error("Failed to retrieve password", e);
		}
		// A read failure counts as protected, so no password prompt is forced.
		return true;
	}

	protected boolean isForceSave() {
		return false;
	}

	protected void executeSave() {
		// If the current view cannot close, nothing is saved and postSave does not run.
		if (canCloseCurrentView()) {
			String title = this.getText();
			if( title == null || title.isEmpty() )
				title = "saveCommand.label";
			JFrame parent = getApplicationWindow().getControl();
			SaveProgressDialog dialog = new SaveProgressDialog(parent, title, "SAVE_Wait");
			// The reboot listener and the reboot-ignore flag both stay set until showAndRunLater
			// returns; then both are undone.
			getCommunicationManager().addPropertyChangeListener("REBOOT_STARTED", dialog);
			RebootProgressDialog.ignoreNextReboot();
			dialog.showAndRunLater(new SaveRunnable(dialog));
			getCommunicationManager().removePropertyChangeListener("REBOOT_STARTED", dialog);
			RebootProgressDialog.cancelIgnoreNextReboot();
		}
	}
	
	/**
	 * Counts enabled local and remote extensions per box and checks them against the limits of the
	 * active boxes. Active auto attendants and voice mail distribution lists are counted in total
	 * and checked against the largest allowance of any active box. Arrays hold four slots indexed
	 * by boxId - 1, so box IDs must be 1 to 4. The first breach shows an error and returns false.
	 */
	private boolean validateConfiguration() {
		try {
			// check "Extensions" -- for LEXTs:		

			int[] maxLExts = new int[4];		
			java.util.Arrays.fill( maxLExts, 0);
			int[] maxRExts = new int[4];
			java.util.Arrays.fill( maxRExts, 0);
			int maxAAs = 0;
			int maxVMBroadcasts = 0;

			for( Box box : getDb().getBox() ) {
				if( !box.isActive() )
					continue;

				int index = (box.getBoxId()-1);
				// The local limit counts IP extensions as well, so 8 plus 4 gives 12.
				maxLExts[index] = box.getExtensions() + box.getIpExtensions();
				maxRExts[index] = box.getRemoteExtensions();
				// Takes the largest allowance, not the sum, so boxes allowing 2 and 5 give a limit
				// of 5.
				maxAAs = Math.max( maxAAs, box.getAvailableAutoAttendants() );
				maxVMBroadcasts = Math.max( maxVMBroadcasts, box.getAvailableVoiceMailDistributions() );
			}
			int[] lextCount = new int[4];		
			java.util.Arrays.fill( lextCount, 0);
			int[] rextCount = new int[4];
			java.util.Arrays.fill( rextCount, 0);
			int aaCount = 0;
			int vmBroadcastCount = 0;

			DataBunch bunch = new DataBunch("/db/localVM/box/activationType", true );
			getDataManager().get(bunch);
			for( DataEntry entry : bunch.getEntries() ) {
				// Matches by prefix, so any value beginning LEXT_ENABLED counts.
				if( entry.getValue().startsWith("LEXT_ENABLED") ) {
					int boxId = entry.getPathContext( "/db/localVM/box" );
					int index = boxId-1;
					++lextCount[index];
				}
			}

			bunch = new DataBunch("/db/remoteVM/box/activationType", true );
			getDataManager().get(bunch);
			for( DataEntry entry : bunch.getEntries() ) {
				if( entry.getValue().startsWith("REXT_ENABLED") ) {
					int boxId = entry.getPathContext( "/db/remoteVM/box" );
					int index = boxId-1;
					++rextCount[index];
				}
			}

			bunch = new DataBunch("/db/autoAttendant/active", true );
			getDataManager().get(bunch);
			for( DataEntry entry : bunch.getEntries() ) {
				if( "1".equals( entry.getValue()) ) {
					++aaCount;
				}
			}

			bunch = new DataBunch("/db/voiceMailDistributionList/entry/active", true);
			getDataManager().get(bunch);
			for( DataEntry entry : bunch.getEntries() ) {
				if( "1".equals( entry.getValue()) ) {
					++vmBroadcastCount;
				}
			}

			// Inactive boxes are skipped, so counts filed under them are not checked. Each box's
			// local limit is tested before its remote limit.
			for( Box box : getDb().getBox() ) {
				if( !box.isActive() )
					continue;

				int index = (box.getBoxId()-1);
				if( lextCount[index] > maxLExts[index] ) {
					AWTEventThreadHelper.showDialog(new GenericErrorDialog("ExtensionDetails.unitLimitReached.error",  maxLExts[index], box.getBoxId()));
					return false;
				}
				if( rextCount[index] > maxRExts[index] ) {
					AWTEventThreadHelper.showDialog(new GenericErrorDialog("RemoteExtensionDetails.unitLimitReached.error", maxRExts[index], box.getBoxId()) );
					return false;
				}
			}
			if( aaCount > maxAAs ) {
				AWTEventThreadHelper.showDialog(new GenericErrorDialog("autoattendant.unitLimitReached.error", maxAAs) );
				return false;
			}
			if( vmBroadcastCount > maxVMBroadcasts ) {
				AWTEventThreadHelper.showDialog(new GenericErrorDialog("Invalid Configuration") );
				return false;
			}
		} catch( TSDataAccessException ex ) {	
			AWTEventThreadHelper.showDialog(new GenericErrorDialog("SAVE_TO_TS_Error"));	// to do -- use a different message?
			return false;
		}
		return true;
	}

	protected boolean showConfirmationDialog() {
		return true;
	}
	
	protected boolean checkPassword(){
		return true;
	}

	/**
	 * Runs on each attempt, including retries after errors are reset to defaults.
	 */
	protected void preSave() {
	}

	protected void postSave() {
	}
}
