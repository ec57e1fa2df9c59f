/*
 * Runs the shared save flow behind the close, save and shutdown commands. doExecuteCommand pushes
 * the active view's form into the data manager, may prompt for a system password, then either asks
 * whether to save, saves straight away, or goes directly to postSave. A save validates licensed
 * limits, writes a backup file, commits, reloads the port file and then calls postSave.
 * SaveRunnable does that work inside SaveProgressDialog, which also receives backup transfer
 * progress and reboot events. Subclasses steer the flow through the isForceSave,
 * showConfirmationDialog, checkPassword, preSave and postSave hooks.
 */
package com.welvotor.phoenix.commands.fileMenu.save;

import com.welvotor.phoenix.application.RebootProgressDialog;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.common.ui.GenericConfimationDialog;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.common.ui.GenericProgressDialog;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.FileTransferMonitor;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.ActivationTypeDataAccessType;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.FileTransferEntry;
import com.welvotor.phoenix.data.impl.SaveDefaultingErrorInterceptor;
import com.welvotor.phoenix.data.impl.SystemDataManagerImpl;
import com.welvotor.phoenix.lext.ActivationType;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.portConflict.PortFileLoader;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.views.AbstractLoadableView;
import com.welvotor.phoenix.views.AbstractValidatedView;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ConfirmationDialog;

public abstract class AbstractSaveCommand extends PhoenixCommand {
	/**
	 * Denominator for backup progress: the bar's percentage is bytes transferred divided by this
	 * constant, not by the total the transfer reports.
	 */
	private static final long EXPECTED_MAX_FILE_SIZE = 2500000L;
	
	/**
	 * Returns the active page component when it is an AbstractLoadableView, otherwise null, so
	 * every caller checks for null before use.
	 */
	final AbstractLoadableView<?> getLoadableView(){
		PageComponent activeComponent = getApplicationWindow().getPage().getActiveComponent();
		AbstractLoadableView<?> loadableView;
		if (activeComponent instanceof AbstractLoadableView<?>){
			loadableView = (AbstractLoadableView<?>) activeComponent;
		}else{
			loadableView = null;
		}
		return loadableView;
	}
	
	/**
	 * Same lookup as getLoadableView, but for AbstractValidatedView; null when the active
	 * component is of another type.
	 */
	final AbstractValidatedView getValidatedView(){
		PageComponent activeComponent = getApplicationWindow().getPage().getActiveComponent();
		AbstractValidatedView view;
		if (activeComponent instanceof AbstractValidatedView){
			view = (AbstractValidatedView) activeComponent;
		}else{
			view = null;
		}
		return view;
	}
	
	@Override
	protected void doExecuteCommand() {
		// Saving the form first moves the view's pending edits into the data manager, so the
		// isDirty check below sees them.
		AbstractLoadableView<?> loadableView = getLoadableView();
		if (loadableView!=null){
			loadableView.saveForm();
		}
		// Only on a live system, and only if the subclass allows the check: with no stored
		// password, setPasswordCommand runs and may show its own warning. A failed password read
		// counts as protected, so the prompt is skipped.
		if (getCommunicationManager().isSystem() && checkPassword() && !isPasswordProtected()){
			((AbstractCommand)getApplicationWindow().getCommandManager().getCommand("setPasswordCommand")).execute();
		}
		// Saving happens only while connected and when forced or dirty. In every other case
		// postSave still runs, so subclasses can reset views and disconnect.
		if (getCommunicationManager().isConnected() && (isForceSave() || getDataManager().isDirty())){
			ConfirmationDialog dialog = new GenericConfimationDialog("closeCommand.label", "CLOSE_EDIT_Warning"){
				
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
					// The button group holds only finish (save) and the no-save command.
					// Cancelling runs neither handler, so neither a save nor postSave happens.
					return new AbstractCommand[]{
							getFinishCommand(),
							noSaveCommand
							};
				}
				
				@Override
				protected void onConfirm() {
					// The confirmation dialog is closed before executeSave opens the progress
					// dialog.
					dispose();
					executeSave();
				}
				
				// Discards the edits: it closes the dialog, clears the view's validating and
				// saving flags, then runs postSave as if a save had finished, with no commit.
				protected void onNoSave(){
					super.onCancel();
					AbstractValidatedView validatedView = getValidatedView();
					if (validatedView!=null){
						validatedView.setValidating(false);
					}
					AbstractLoadableView<?> loadableView = getLoadableView();
					if (loadableView!=null){
						loadableView.setSaving(false);
					}
					postSave();
				}
			};
			// Subclasses that return false skip the question and save directly.
			if (showConfirmationDialog()){
				AWTEventThreadHelper.showDialog(dialog);
			}else{
				executeSave();
			}
		}else{
			postSave();
		}
	}

	/**
	 * A null or empty stored password means no protection. A read error is logged and treated as
	 * protected.
	 */
	private boolean isPasswordProtected() {
		try {
			String pass = getDataManager().get("/db/System/password");
			return (pass != null && pass.length() > 0);
		} catch (TSDataAccessException e) {
			logger.error("Failed to retrieve password", e);
			return true;
		}
	}

	/**
	 * Hook: returning true makes the save run even when the data manager reports nothing dirty.
	 */
	protected boolean isForceSave(){
		return false;
	}
	
	/**
	 * A validated view whose canClose returns false stops the save here, with no dialog and no
	 * postSave. The title falls back to a message key when the command has no text.
	 */
	private void executeSave() {
		AbstractValidatedView validatedView = getValidatedView();
		if (validatedView==null || validatedView.canClose()){
			String title = getText();
			if (title==null || title.isEmpty()){
				title = "saveCommand.label";
			}
			JFrame parent = getApplicationWindow().getControl();
			SaveProgressDialog dialog = new SaveProgressDialog(parent, title, "SAVE_Wait");
			// While saving, REBOOT_STARTED events switch the progress dialog to a rebooting
			// message. The listener and the reboot flag are both undone after showAndRun returns.
			getCommunicationManager().addPropertyChangeListener("REBOOT_STARTED", dialog);
			RebootProgressDialog.ignoreNextReboot();
			dialog.showAndRun(new SaveRunnable(dialog));
			getCommunicationManager().removePropertyChangeListener("REBOOT_STARTED", dialog);
			RebootProgressDialog.cancelIgnoreNextReboot();
		}
	}

	/**
	 * Counts owner-enabled local and remote extensions per box, plus active auto attendants and
	 * active voice-mail distribution lists, then compares them with the limits in the system
	 * properties. The first limit exceeded shows an error and returns false, and a read failure
	 * shows the save error and returns false.
	 */
	private boolean validateConfiguration() {
		try {
			TSProperties props = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
			int[] maxLExts = new int[4];
			Arrays.fill(maxLExts, 0);
			int[] maxRExts = new int[4];
			Arrays.fill(maxRExts, 0);
			int maxAAs = 0;
			int maxVMBroadcasts = 0;
			// A box's local limit is its physical plus IP extensions, e.g. 8 + 4 = 12. The
			// attendant and broadcast limits take the largest single-box value rather than the
			// sum: boxes offering 2 and 4 attendants allow 4 system-wide.
			for (TSBox box : props.getActiveBoxes()){
				int index = box.getId()-1;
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

			DataAccessType<Boolean> booleanType = DataAccessType.BOOLEAN; 
			DataAccessType<ActivationType> activationType = ActivationTypeDataAccessType.getInstance();
			
			// The box number taken from each entry's path picks the counter slot, so box 2's
			// enabled extensions are counted in slot 1.
			DataBunch bunch = new DataBunch("/db/localVM/box/activationType", true);
			getDataManager().get(bunch);
			for (DataEntry entry : bunch.getEntries()){
				ActivationType type = activationType.translateValueForModel(entry.getPath(), entry.getValue());
				if (type.isOwnerEnabled()){
					int boxId = entry.getPathContext("/db/localVM/box");
					int index =	boxId - 1;
					lextCount[index]++;
				}
			}
			bunch = new DataBunch("/db/remoteVM/box/activationType", true);
			getDataManager().get(bunch);
			for (DataEntry entry : bunch.getEntries()){
				ActivationType type = activationType.translateValueForModel(entry.getPath(), entry.getValue());
				if (type.isOwnerEnabled()){
					int boxId = entry.getPathContext("/db/remoteVM/box");
					int index =	boxId - 1;
					rextCount[index]++;
				}
			}
			// Attendants and distribution lists are counted system-wide, with no split by box.
			bunch = new DataBunch("/db/autoAttendant/active", true);
			getDataManager().get(bunch);
			for (DataEntry entry : bunch.getEntries()){
				if (booleanType.translateValueForModel(entry.getPath(), entry.getValue())){
					aaCount++;
				}
			}
			bunch = new DataBunch("/db/voiceMailDistributionList/entry/active", true);
			getDataManager().get(bunch);
			for (DataEntry entry : bunch.getEntries()){
				if (booleanType.translateValueForModel(entry.getPath(), entry.getValue())){
					vmBroadcastCount++;
				}
			}
			// Checks run box by box, local before remote, then the two system-wide totals. Only
			// the first breach is reported.
			for (TSBox box : props.getActiveBoxes()){
				int index = box.getId()-1;
				if (lextCount[index] > maxLExts[index]){
					AWTEventThreadHelper.showDialog(new GenericErrorDialog("ExtensionDetails.unitLimitReached.error",
									maxLExts[index], box.getId()));
					return false;
				}
				if (rextCount[index] > maxRExts[index]){
					AWTEventThreadHelper.showDialog(new GenericErrorDialog("RemoteExtensionDetails.unitLimitReached.error",
							maxRExts[index], box.getId()));
					return false;
				}
			}
			if (aaCount > maxAAs){
				AWTEventThreadHelper.showDialog(new GenericErrorDialog("autoattendant.unitLimitReached.error",
						maxAAs));
				return false;
			}
			if (vmBroadcastCount > maxVMBroadcasts){
				AWTEventThreadHelper.showDialog(new GenericErrorDialog("Invalid Configuration"));
				return false;
			}
			return true;
		} catch (TSDataAccessException e) {
			AWTEventThreadHelper.showDialog(new GenericErrorDialog("SAVE_TO_TS_Error"));
			return false;
		}
	}

	protected boolean showConfirmationDialog() {
		return true;
	}

	private class SaveRunnable implements Runnable {
		/**
		 * Gathers the values the system rejects during commit, so they can be reset to defaults
		 * and the save retried. Errors are cleared at the start of each attempt.
		 */
		private SaveDefaultingErrorInterceptor errorInterceptor = new SaveDefaultingErrorInterceptor();
		
		private SaveProgressDialog dialog;
		public SaveRunnable(SaveProgressDialog dialog){
			this.dialog = dialog;
		}
		@Override
		public void run() {
			boolean saveDone = false;
			// preSave and validation run again on every attempt, retries included.
			preSave();
			if (validateConfiguration()){
				try {
					errorInterceptor.clearErrors();
					getDataManager().addRequestErrorInterceptor(errorInterceptor);
					// The backup is written before the commit, with the dialog as transfer
					// monitor, so the bar climbs to at most 90 and reaches 100 only once the
					// commit has succeeded.
					getDataManager().createBackupFile(SystemDataManagerImpl.BACKUP_FILE, dialog);
					getDataManager().commit();
					dialog.saveComplete();
					PortFileLoader pfLoader = PortFileLoader.getInstance();
					pfLoader.setCommunicationManager(getCommunicationManager());
					pfLoader.forceReload();
					saveDone = true;
				} catch (TSDataAccessException e1) {
					logger.error("Failed to save changes", e1);
					// retry once the rejected values have been reset to their defaults
					if (errorInterceptor.wasErrorFound()){
						if (errorInterceptor.setErrorsToDefaults(getDataManager())){
							run();
							return;
						}
					}
					AWTEventThreadHelper.showDialog(new GenericErrorDialog("SAVE_TO_TS_Error"));
				} finally {
					getDataManager().removeRequestErrorInterceptor(errorInterceptor);
				}
				// postSave runs only after a commit that succeeded. Failed validation or a failed
				// save leaves it unrun.
				if (saveDone){
					postSave();
				}
			}
		}
	}
	
	/**
	 * Hook: returning false skips the missing-password check in doExecuteCommand.
	 */
	protected boolean checkPassword(){
		return true;
	}
	
	/**
	 * Hook run on the save thread before validation, on each attempt.
	 */
	protected void preSave(){

	}
	
	/**
	 * Hook run after a successful save, after a no-save choice, or when there was nothing to save.
	 */
	protected void postSave(){
		
	}
	
	/**
	 * Progress dialog for one save, with a determinate 0 to 100 bar. Backup transfer moves it up
	 * to 90, a finished transfer sets 90, and saveComplete sets 100. Any property event it
	 * receives switches it to the rebooting message with an indeterminate bar.
	 */
	private class SaveProgressDialog extends GenericProgressDialog implements
			PropertyChangeListener, FileTransferMonitor {
		public SaveProgressDialog(Window owner, String title, String messageKey) {
			super(owner, title, messageKey);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			setMessageKey("SYSTEM_REBOOTING");
			getProgressBar().setIndeterminate(true);
		}
        
		@Override
		protected JComponent createDialogContentPane(){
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
		public void progressUpdate(FileTransferEntry entry, long current,
				long total) {
			// Example: 1,250,000 bytes gives 0.5 and so 50. 3,000,000 bytes gives 120, which is
			// capped at 90 so that only saveComplete reaches 100. The reported total is not used.
			double t = new Double(EXPECTED_MAX_FILE_SIZE);
			double c = new Double(current);
			double percent = c/t;
			int taskProgress = new Double(100 * percent).intValue();
			if (taskProgress>90){
				taskProgress = 90;
			}
			getProgressBar().setValue(taskProgress);
		}

		@Override
		public void start(FileTransferEntry entry) {
		}
	}
}
