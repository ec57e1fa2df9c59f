/*
 * Creates a recovery backup before a firmware upgrade by running a fixed series of backup steps.
 * These cover unit status, applied keys, demos, prompts and the version-specific files. A failure
 * or cancel during any step skips the remaining steps, removes the partial backup and unlocks the
 * file system.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.phoenix.common.Task;

public class DownloadRecoveryFilesTask extends AbstractSystemBackupTask {
    private CommunicationManager communicationManager;
    
    public DownloadRecoveryFilesTask(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
        setCancelable(true);
    }
    
    public String getName() {
        return getMessage("DownloadRecoveryFilesTask.label");
    }

    public TaskStatus process() {
        try {
        	// The task must be initialized before any backup step runs, because the steps work
        	// from that setup.
        	initialize(communicationManager, true, false);
            appendInfo("DownloadRecoveryFilesTask.createRecovery");
            backupUnitStatus();
            backupAppliedKeys();
            backupDemos();
            backupPrompts();
            download612Files();
            return TaskStatus.DONE;
        }
        catch (Exception e) {
            // A cancel tends to surface as an exception here, so the error is logged only when the
            // task wasn't canceled.
            if (!isCanceled()) {
            	appendError("DownloadRecoveryFilesTask.error", e);
            }
            // The partial backup is deleted so a later run doesn't treat it as complete.
            removeBackup();
            // Called directly so the file system lock is released after every failure.
            onCancel();
            return isCanceled() ? TaskStatus.CANCELED : TaskStatus.FAILED;
        }
    }
    
    @Override
    protected void onCancel() {
        // Release any lock still held on the file system
        new UnlockFileSystemTask(communicationManager).process();
    }
}
