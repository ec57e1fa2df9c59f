/*
 * Opens the manual port forwarding dialog after two optional steps. First, if any configured path
 * has unsaved changes, the user is asked whether to save them. Then, if a reboot now or on
 * lockdown is pending, the dialog waits for the REBOOT_FINISHED property change. The waiting
 * happens on a new thread: rebootFinished is guarded by mutex and set from propertyChange.
 */
package com.welvotor.phoenix.ipconfiguration;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.fileMenu.save.AbstractSaveCommand;
import com.welvotor.phoenix.common.ui.GenericConfimationDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.impl.QueryUtil;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class ManualUPnPStatusCommand extends AbstractSaveCommand implements PropertyChangeListener {

	private Object mutex = new Object();
	private boolean rebootFinished;
	private List<String> saveRequiredPaths = new ArrayList<String>();

	@Override
	protected void doExecuteCommand() {

		// Warn about unsaved changes before showing the UPnP dialog, and wait
		// for a pending reboot to finish before displaying it.
		synchronized (mutex) {
			// Cleared before the listener is added, so a REBOOT_FINISHED seen in an earlier run
			// cannot release this run's wait.
			rebootFinished = false;
		}
		getCommunicationManager().addPropertyChangeListener("REBOOT_FINISHED", this);
		boolean warningRequired = false;
		// Stops at the first dirty concrete path that resolvePath yields; the two breaks leave
		// both loops.
		for (String unresolvedPath : saveRequiredPaths) {
			for (String checkPath : QueryUtil.resolvePath(unresolvedPath)) {
				if (getDataManager().isDirty(checkPath)) {
					warningRequired = true;
					break;
				}
			}
			if (warningRequired) {
				break;
			}
		}

		if (warningRequired) {
			GenericConfimationDialog dialog = new GenericConfimationDialog(this, "manualUPnPStatusCommand.saveWarning");
			AWTEventThreadHelper.showDialog(dialog);

			// Declining skips the save but still shows the dialog.
			if (dialog.isConfirmed()) {
				super.doExecuteCommand();
			}
		}

		new Thread(new Runnable() {
			@Override
			public void run() {

				if (shouldWaitForReboot()) {
					synchronized (mutex) {
						try {
							// Released by propertyChange when REBOOT_FINISHED fires, also when it fired
							// before the wait began; an interrupt also ends the wait and the dialog is
							// shown anyway.
							while (!rebootFinished) {
								mutex.wait();
							}
						} catch (InterruptedException e) {
						}
					}
				}

				ManualNATDialog manualNATDialog = new ManualNATDialog();
				AWTEventThreadHelper.showDialog(manualNATDialog);
			}

		}).start();
	}

	private boolean shouldWaitForReboot() {

		CommunicationManager.RebootType rebootType = getCommunicationManager().getRebootType();

		// Any other reboot type shows the dialog at once.
		return rebootType == CommunicationManager.RebootType.REBOOT_NOW 
			|| rebootType == CommunicationManager.RebootType.REBOOT_ON_LOCKDOWN;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		// The event's contents are ignored: any REBOOT_FINISHED notification releases every
		// waiter.
		synchronized (mutex) {
			rebootFinished = true;
			mutex.notifyAll();
		}
	}

	/**
	 * Replaces the list. While it stays empty, no unsaved-changes warning appears.
	 */
	public void setSaveRequiredPaths(List<String> saveRequiredPaths) {
		this.saveRequiredPaths = saveRequiredPaths;
	}

	@Override
	public boolean isEnabled(CommandState newState) {

		return true;
	}
	
	/**
	 * The save base class's own prompt is off because the warning dialog has already asked.
	 */
	@Override
	protected boolean showConfirmationDialog() {
		return false;
	}

	@Override
	protected boolean isForceSave() {
		return true;
	}
}
