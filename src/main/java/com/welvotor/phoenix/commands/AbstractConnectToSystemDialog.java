/*
 * Connects the client to a system and runs every step needed before the configuration pages open.
 * Either connectToSystem overload connects, then on a new thread shows the loading page and runs
 * finalizeConnection: lock the system, authenticate, reboot if any box finished cloning, handle a
 * firmware upgrade, open a data session, run the proxy and time checks, and show the About page.
 * Each failure goes through connectionFailed, which unlocks, queues an error and the initial page,
 * and disconnects. Page changes are posted with invokeLater because finalizeConnection runs off
 * the event thread.
 */
package com.welvotor.phoenix.commands;

import com.welvotor.comm.api.TSSystem;
import com.welvotor.phoenix.commands.toolsMenu.rebootWelvoTor.RebootWelvoTorCommand;
import com.welvotor.phoenix.commands.toolsMenu.updateFirmware.AbstractSystemBackupTask;
import com.welvotor.phoenix.commands.toolsMenu.updateFirmware.RecoveryUploadTaskDialog;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.FirmwareUpgradeHelper;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

public abstract class AbstractConnectToSystemDialog extends ApplicationDialog {
	
	private static Log logger = LogFactory.getLog(AbstractConnectToSystemDialog.class);
	
	public abstract CommunicationManager getCommunicationManager();
	
	protected final void connectToSystem(TSSystem system) {
		if (getCommunicationManager().connect(system)) {
			// The lock, authentication and data calls block, so they run on their own thread;
			// passing true makes the password dialog appear even when a stored password would
			// pass.
			new Thread(new Runnable() {
				public void run() {
					showView("LoadingView");
					finalizeConnection(true);
				}
			}).start();
		} else {
			connectionFailed("CONNECT_ERROR_MSG", system.getConnectionInfo());
		}
	}
	
	protected final void connectToSystem(final String ip, final int port) {
		if (getCommunicationManager().connect(ip, port)) {
			new Thread(new Runnable() {
				public void run() {
					showView("LoadingView");
					finalizeConnection(true);
				}
			}).start();
		} else {
			// The error shows the target as host and port joined by a colon.
			connectionFailed("CONNECT_ERROR_MSG", ip + ":" + port);
		}
	}
	
	private void showView(final String viewId) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getActiveWindow().showPage(viewId);
			}
		});
	}
	
	/**
	 * A null msgKey skips the error dialog and only returns to the initial page; an unlock failure
	 * is logged so the disconnect still happens, and the disconnect runs at once while the dialog
	 * waits on the event thread.
	 */
	private void connectionFailed(final String msgKey, final Object... args) {
		try {
			getCommunicationManager().unlockSystem();
		} catch(Exception e) {
			logger.error("Failed to unlock system", e);
		}
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (msgKey != null) {
					new GenericErrorDialog(msgKey, args).showDialog();					
				}
				getActiveWindow().showPage("initialView");
			}
		});
		getCommunicationManager().disconnect();
	}
	
	private final void finalizeConnection(boolean forceAuthentication) {
		// Cleared so the properties read below come from the system just connected rather than one
		// used earlier.
		TSPropertiesLoader.clearCachedSystemProperties();
		
		try {
			String error = getCommunicationManager().lockSystem();
			if (error != null) {
				// The lock error code is appended to form the message key, so a code "X" shows the
				// message under "WELVOTOR_LOCKED_X".
				connectionFailed("WELVOTOR_LOCKED_" + error);
				return;
			}
		} catch (TSDataAccessException e) {
			logger.error("Failed to lock system", e);
			connectionFailed("Connect_Error");
			return;
		}
		
		AuthenticationDialog dialog = new AuthenticationDialog(getCommunicationManager(), forceAuthentication);
		
		String failureMessage = null;

		try {
			dialog.showDialogIfRequired();
		} catch (TSDataAccessException e) {
			// A data error leaves the dialog unsuccessful and reports Connect_Error below; a plain
			// cancel keeps the message null, so only the initial page is shown.
			failureMessage = "Connect_Error";
		}
		
		if (!dialog.isSuccessful()) {
			connectionFailed(failureMessage);
			return;
		}
		
		try {
			boolean isRebootRequired = false;
			TSProperties properties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
			
			final String CLONING_STATUS_PATH = "/db/platform/box[%d]/cloningStatusCommand";
			
			// The result is ORed across boxes, so one box reporting CLONING_STATUS_COMPLETED
			// triggers the reboot, yet every active box is still queried.
			for (TSBox box : properties.getActiveBoxes()) {
				String path = String.format(CLONING_STATUS_PATH, box.getId());
				CommandEntry entry = new CommandEntry(path);
				getCommunicationManager().getDataManager().execute(entry);
				final String cloneStatus = entry.getResponse();
				isRebootRequired = (isRebootRequired || "CLONING_STATUS_COMPLETED".equals(cloneStatus));
			}
			
			if (isRebootRequired) {
				RebootWelvoTorCommand rebootCommand = new RebootWelvoTorCommand("REBOOT_REQUIRED", true);
				rebootCommand.setCommunicationManager(getCommunicationManager());
				rebootCommand.execute();
			}
		} catch (TSDataAccessException e) {
			logger.error("Failed to check clone status", e);
			connectionFailed("Connect_Error");
			return;
		}

		FirmwareUpgradeHelper.UpgradeAction upgradeAction = FirmwareUpgradeHelper.runFirmwareUpgradeIfRequired(); 
		// After an upgrade the lock is released and the whole sequence reruns with
		// forceAuthentication false, so the current password is first tried without a dialog; each
		// upgrade adds one level of recursion.
		if (upgradeAction == FirmwareUpgradeHelper.UpgradeAction.UPGRADE_PERFORMED) {
			try {
				getCommunicationManager().unlockSystem();
			} catch (TSDataAccessException e) {
				logger.error("Failed to unlock system", e);
			}
			finalizeConnection(false);
		} else if (upgradeAction == FirmwareUpgradeHelper.UpgradeAction.REQUIRED_IGNORED ||
				upgradeAction == FirmwareUpgradeHelper.UpgradeAction.UPGRADE_FAILED) {
			// A declined or failed upgrade disconnects without an error dialog.
			connectionFailed(null);
		} else {
			if(AbstractSystemBackupTask.isPostUpgradeRequired(getCommunicationManager())) {
				AWTEventThreadHelper.showAndRunDialog(new RecoveryUploadTaskDialog(
					getCommunicationManager()));
			}
			
			try {
				// A missing data manager is turned into the same session failure path as a failed
				// openSession.
				if (getCommunicationManager().getDataManager() == null) {
					throw new TSDataAccessException("No Data Manager");
				}
				getCommunicationManager().getDataManager().openSession();
			} catch (TSDataAccessException e) {
				logger.error("Failed to open session", e);
				connectionFailed("CONNECT_ERROR_MSG", getCommunicationManager().getSystemConnectionInfo());
				return;
			}
			
			AbstractCommand checkProxyCmd = (AbstractCommand) 
				getActiveWindow().getCommandManager().getCommand("checkProxyCommand");
			checkProxyCmd.execute();
			
			AbstractCommand checkTimeCmd = (AbstractCommand)
				getActiveWindow().getCommandManager().getCommand("checkTimeNotInSyncCommand");
			checkTimeCmd.execute();
			
			// Closes the loading page before showing About.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					getActiveWindow().getPage().close();
					getActiveWindow().showPage("About");
				}
			});
		}
	}
}
