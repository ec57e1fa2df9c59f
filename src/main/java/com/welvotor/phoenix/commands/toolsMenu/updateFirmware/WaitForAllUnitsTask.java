/*
 * When a system backup is available, polls every two seconds until all units are connected or the
 * task is canceled. The task is cancelable and shows indeterminate progress. It fails only if
 * initialization throws; otherwise it returns DONE, even when no backup is available.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.data.CommunicationManager;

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
        // If we cant initialize the backup, we've failed
        try {
             initialize(this.communicationManager, false, true);
        } catch (Exception e) {
            appendError("UploadRecoverySettingsTask.noRecovery", e);
            return TaskStatus.FAILED;
        }

        if (isBackupAvailable()) {
            boolean allUnitsConnected = false;

            // Errors here are ignored; the loop below keeps polling
            try {
                // The first check runs at once; if it throws, the units are treated as not yet
                // connected.
                allUnitsConnected = areAllUnitsConnected();
            } catch (Exception e) {
            }

            while (!allUnitsConnected && !isCanceled()) {
                try {
                    // Exceptions here, including an interrupt during sleep, are swallowed, and
                    // polling continues until the units connect or the task is canceled.
                    Thread.sleep(2000);
                    allUnitsConnected = areAllUnitsConnected();
                } catch (Exception e) { }
            }
        }

        // Clears the cancel flag, so the result is DONE whether the wait finished or was canceled.
        resetCanceled();
        return TaskStatus.DONE;
    }
}
