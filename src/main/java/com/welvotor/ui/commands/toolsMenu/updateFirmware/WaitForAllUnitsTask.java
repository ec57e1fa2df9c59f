/*
 * A cancelable, indeterminate task that, when a system backup exists, polls every two seconds
 * until all units are connected or the user cancels.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.phoenix.common.Task;

class WaitForAllUnitsTask extends AbstractSystemBackupTask {

	private CommunicationManager communicationManager;

	public WaitForAllUnitsTask(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
		setCancelable(true);
		setIndeterminate(true);
	}

	@Override
	public String getName() {
		return getMessage("WaitForAllUnitsTask.label");
	}

	@Override
	public TaskStatus process() {
		try {
			initialize(communicationManager, false, true);
		} catch (Exception e) {
			appendError("UploadRecoverySettingsTask.noRecovery", e);
			return TaskStatus.FAILED;
		}

		if (isBackupAvailable()) {
			boolean allUnitsConnected = false;
			try {
				// An exception from the connectivity check counts as not connected yet, so the
				// loop keeps polling.
				allUnitsConnected = areAllUnitsConnected();
			} catch (Exception e) {
				//oh well, loop again
			}
			while (!allUnitsConnected && !isCanceled()) {
				try {
					Thread.sleep(2000);
					allUnitsConnected = areAllUnitsConnected();
				} catch (Exception e) {
					// oh well, loop again
				}
			}
		}

		// The cancel flag is cleared and DONE is returned even after a cancel, so canceling only
		// ends the wait.
		resetCanceled();

		return TaskStatus.DONE;
	}
}
