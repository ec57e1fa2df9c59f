/*
 * Restores the post-upgrade files from the system backup. If initialization throws, the task
 * fails. If no backup is available, it logs that and still returns DONE. Otherwise it restores the
 * files and then marks the post-upgrade step complete.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.data.CommunicationManager;

public class UploadRecoveryFilesTask extends AbstractSystemBackupTask {
    private CommunicationManager communicationManager;

    public UploadRecoveryFilesTask(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    @Override
    public String getName() {
        return getMessage("UploadRecoveryFilesTask.label");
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
            try {
                // If restoring throws, postUpgradeComplete is skipped and the error is logged.
                restorePostUpgradeFiles();
                postUpgradeComplete();
                return TaskStatus.DONE;
            } catch (Exception e) {
                appendError("UploadRecoveryFilesTask.error", e);
            }
        } else {
            appendInfo("UploadRecoverySettingsTask.noRecovery");
            return TaskStatus.DONE;
        }

        // Reached only when the restore block above threw.
        return TaskStatus.FAILED;
    }

}
