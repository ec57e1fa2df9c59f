/*
 * Registers for REBOOT_STARTED in the constructor. On show, it starts a background thread that
 * sends the lockdown reboot request and then checks two flags every two seconds. The event handler
 * sets one flag and unregisters itself, and a successful cancel clears the other. Either one ends
 * the loop and disposes the dialog, while a failed request closes it instead.
 */
package com.welvotor.phoenix.commands.toolsMenu.rebootWelvoTor;

import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.common.ui.GenericCancelableProgressDialog;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;

/**
 * Asks the device to reboot on lockdown and stays open until a REBOOT_STARTED event arrives, the
 * user cancels or the request fails.
 */
public class RebootLockDownProgressDialog extends GenericCancelableProgressDialog implements
		PropertyChangeListener {

	protected static Logger logger = Logger.getLogger(RebootLockDownProgressDialog.class);

	private CommunicationManager communicationManager;
	private boolean waitingForReboot = false;
	private boolean rebootStarted = false;

	public RebootLockDownProgressDialog(Window owner, CommunicationManager communicationManager) {
		super(owner, "Wait_For_Lockdown_title", "Wait_For_Lockdown_text");
		this.communicationManager = communicationManager;
		communicationManager.addPropertyChangeListener("REBOOT_STARTED", this);
	}

	@Override
	public void showDialog() {
		new Thread(new RebootRunnable()).start();
		super.showDialog();
	}

	@Override
	protected void onCancel() {
		try {
			communicationManager.cancelReboot();
			// Cleared only after the cancel request succeeds; if that request throws, the dialog
			// stays open and the poll loop keeps waiting.
			waitingForReboot = false;
			super.onCancel();
		} catch (TSDataAccessException e) {
			logger.error("Failed to cancel reboot lockdown", e);
		}
	}

	private class RebootRunnable implements Runnable {

		@Override
		public void run() {
			try {
				waitingForReboot = true;
				communicationManager.rebootOnLockdown();
				while (waitingForReboot && !rebootStarted) {
					logger.debug("Waiting for reboot to start");
					try {
						// An interrupt is swallowed, so only the two flags can end the loop.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}
				}
				dispose();
			} catch (TSDataAccessException e) {
				logger.error("Failed to reboot lockdown", e);
				close();
			}
		}

	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		rebootStarted = true;
		// One event is enough, so the listener removes itself right away.
		communicationManager.removePropertyChangeListener("REBOOT_STARTED", this);
	}

}
