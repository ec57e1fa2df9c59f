/*
 * Lets the user pick a system, connect and authenticate, choose a configuration file and upload it
 * to the system's config path. onFinish runs connectToSystem and, only if it succeeds,
 * transferFile. The upload runs as a task under a progress dialog: it checks the file against the
 * connected firmware version, uploads it, pauses for the system to clone it, then says a reboot is
 * needed. Every path after a successful connection ends in a disconnect, either when the chooser
 * is cancelled or in the upload task's finally block.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.pushConfig;

import com.welvotor.comm.api.TSBinaryWrapper;
import com.welvotor.comm.api.TSUtils;
import com.welvotor.phoenix.commands.AuthenticationDialog;
import com.welvotor.phoenix.commands.fileMenu.saveToWelvoTor.SelectWelvoTorDialog;
import com.welvotor.phoenix.commands.fileMenu.saveToWelvoTor.TSSystemHolder;
import com.welvotor.phoenix.commands.toolsMenu.updateFirmware.AbstractSystemBackupTask;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.PhoenixComponentFactory;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.common.ui.GenericInfoDialog;
import com.welvotor.phoenix.common.ui.GenericProgressDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.FileTransferEntry;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.Cursor;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PushConfigDialog extends SelectWelvoTorDialog {
	private static final Log logger = LogFactory.getLog(PushConfigDialog.class);

	private final static String CONFIG_UPLOAD_PATH = "/db/System/config";
	/**
	 * Milliseconds to pause after the upload, 20 seconds, before telling the user to reboot.
	 */
	private static final long CONFIG_CLONE_WAIT = 20000;

	/**
	 * Create a new push config dialog
	 * @param communicationManager
	 */
	public PushConfigDialog(CommunicationManager communicationManager) {
		super(communicationManager);
	}

	/**
	 * Override to add the information panel to the form
	 */
	@Override
	protected JComponent createDialogContentPane() {
		// The info label sits above the inherited system selector, which grows to fill the
		// remaining space.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("gapy 10, ins 0, fill");
		
		builder.add(getComponentFactory().createLabel("PushConfigDialog.info"));
		builder.row();
		builder.add(super.createDialogContentPane(), "grow");
		return builder.getPanel();
	}

	/**
	 * Returns false when no system is selected, the connection fails or authentication fails; an
	 * authentication failure also disconnects.
	 */
	private boolean connectToSystem() {
		
		TSSystemHolder selectedSystem = getSelectedSystem();		
		if (selectedSystem == null) {
			return false;
		}
		
		CommunicationManager communicationManager = getCommunicationManager();
		
		// If the holder is neither auto-detected nor explicit, no connect call is made and the
		// check below decides the result.
		if (selectedSystem.isAutoDetect()) {
			communicationManager.connect(selectedSystem.getSystem());
		} else if (selectedSystem.isExplicit()) {
			communicationManager.connect(selectedSystem.getAddress(), selectedSystem.getPort());
		}
		
		if (!communicationManager.isConnected()) {
			AWTEventThreadHelper.showDialog(new GenericErrorDialog("SAVE_TO_TS_Error"));
			return false;
		}
		
		// Authenticate
		AuthenticationDialog dialog = new AuthenticationDialog(communicationManager, false);
		
		try {
			dialog.showDialogIfRequired();
			if (!dialog.isSuccessful()) {
				// Disconnect on a failed login so the connection made above is not left open.
				communicationManager.disconnect();
				return false;
			}
		} catch (TSDataAccessException e) {
			AWTEventThreadHelper.showDialog(new GenericErrorDialog("SAVE_TO_TS_Error"));
			communicationManager.disconnect();
			return false;
		}
		
		// Reached only after successful authentication, so the file chooser opens on a
		// connected manager.
		return true;
	}

	private void transferFile() {
		
		final CommunicationManager communicationManager = getCommunicationManager();

		// Fallback start folder for the chooser: the process working directory.
		File defaultDir = new File(System.getProperty("user.dir"));

		// Use latest backup location by default
		try {
			// Any failure while finding the backup folder is only logged, and the chooser keeps
			// the fallback folder.
			TSProperties props = TSPropertiesLoader.getSystemProperties(communicationManager);
			File file = AbstractSystemBackupTask.getBackupDirectory(props, false, false);
			if (file != null) {
				// When a backup directory exists, the chooser starts in a fixed subfolder of it.
				defaultDir = new File(file, "backup_6_12\\sys");
			}
		} catch (Exception e) {
			logger.error("Could not check if a system backup exists", e);
		}
		
		final JFileChooser chooser = PhoenixComponentFactory.createFileChooser(defaultDir);
		
		// Modal open dialog parented to this dialog; any result other than APPROVE_OPTION is
		// treated as a cancel.
		int chooserStat = chooser.showOpenDialog(getDialog());
		if(chooserStat == JFileChooser.APPROVE_OPTION)
		{
			// Uploads the selected configuration file to the system
			final GenericProgressDialog dialog = new GenericProgressDialog(getDialog(), "PushConfigDialog.progress.title", "PushConfigDialog.progress.info");
			
			// The upload runs in this task, so the disconnect has to happen in the task's finally
			// block rather than in onFinish.
			dialog.showAndRunLater(new Runnable(){
				public void run() {
					File configFile = chooser.getSelectedFile();
					try {
						int majorVer = communicationManager.getConnectedSystem().getFWMajorVersion();
						int minorVer = communicationManager.getConnectedSystem().getFWMinorVersion();
						// The file is passed in with the firmware major and minor version. A null
						// wrapper means no match, and the thrown exception leads to the error
						// dialog.
						TSBinaryWrapper wrapper = TSUtils.constructBinaryWrapper(majorVer, minorVer, new FileInputStream(configFile));
						if(wrapper == null) {
							throw new Exception("Configuration does not match firmware version");
						}
						// The file is opened again for the upload rather than reusing the stream
						// given to the check above.
						FileTransferEntry entry = new FileTransferEntry(CONFIG_UPLOAD_PATH, new FileInputStream(configFile));
						communicationManager.getDataManager().upload(entry);
						logger.info("Waiting " + CONFIG_CLONE_WAIT + " milliseconds for the config to clone.");
						try {
							// Waiting on the task's own monitor pauses for up to
							// CONFIG_CLONE_WAIT. An interruption is only logged, and the flow
							// still reaches the reboot notice.
							synchronized (this) {
								this.wait(CONFIG_CLONE_WAIT);
							}
						} catch (Exception e) {
							logger.info("Failed to wait for " + CONFIG_CLONE_WAIT + " milliseconds to allow the config to clone", e);
						}
						AWTEventThreadHelper.showDialogLater(new GenericInfoDialog("PushConfigDialog.progress.title", "PushConfigDialog.rebootRequired.label"));
					} catch (Exception e) {
						logger.error(e);
						// Any failure, whether a version mismatch, an unreadable file or an upload
						// error, shows the same wrong-platform error.
						AWTEventThreadHelper.showDialogLater(new GenericErrorDialog("IMPORT_FROM_FILE_ErrorWrongPlatform"));
					} finally {
						// Runs on success and failure alike, closing the connection opened by
						// connectToSystem.
						getCommunicationManager().disconnect();
					}
				}
			});
		} else {
			// The user cancelled the file selection. We disconnect from the selected system.
			getCommunicationManager().disconnect();
		}
	}

	@Override
	protected boolean onFinish() {
		
		// The wait cursor covers connecting and authenticating, and it is reset on both outcomes.
		getDialog().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		if (connectToSystem()) {
			transferFile(); // We disconnect afterwards even if the user cancels. We don't want the disconnect to happen too early.
			getDialog().setCursor(Cursor.getDefaultCursor());
			// True is returned even when the user cancelled the file chooser; false is returned
			// only when selecting, connecting or authenticating failed.
			return true;
		}
		
		getDialog().setCursor(Cursor.getDefaultCursor());		
		return false;
	}
}
