/*
 * Restores the installed keys, the demos and the prompts from the system backup after an upgrade.
 * Each restore has its own try block, so a failure in one still lets the later ones run; any
 * failure turns the overall result into FAILED. If initialization throws, the task fails at once.
 * If no backup is available, it returns DONE with an info message, and isFatalOnFailure marks its
 * failures as non-fatal.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;

public class UploadRecoverySettingsTask extends AbstractSystemBackupTask {
    private CommunicationManager communicationManager;

    public UploadRecoverySettingsTask(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    @Override
    public String getName() {
        return getMessage("UploadRecoverySettingsTask.label");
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
            // Starts as DONE and is only ever lowered to FAILED, so the result reflects all three
            // steps.
            TaskStatus taskStat = TaskStatus.DONE;

            // Restore Installed Keys
            try {
                appendInfo("UploadRecoverySettingsTask.installKeys");
                restoreAppliedKeys(true);
            } catch (TSDataAccessException e) {
                appendError("UploadRecoverySettingsTask.installKeys.error", e);
                taskStat = TaskStatus.FAILED;
            }

            // Restore Demos
            try {
                appendInfo("UploadRecoverySettingsTask.enableDemos");
                restoreDemos(true);
            } catch (TSDataAccessException e) {
                appendError("UploadRecoverySettingsTask.enableDemos.error", e);
                taskStat = TaskStatus.FAILED;
            }

            // Restore Prompts
            try {
                appendInfo("UploadRecoverySettingsTask.prompts");
                restorePrompts(true);
            } catch (Exception e) {
                appendError("UploadRecoverySettingsTask.prompts.error", e);
                taskStat = TaskStatus.FAILED;
            }

            return taskStat;
        } else {
            appendInfo("UploadRecoverySettingsTask.noRecovery");
            return TaskStatus.DONE;
        }
    }

    /**
     * Overrides the inherited flag to false, so a FAILED result from this task is reported as
     * non-fatal.
     */
    @Override
    public boolean isFatalOnFailure() {
        return false;
    }
}
