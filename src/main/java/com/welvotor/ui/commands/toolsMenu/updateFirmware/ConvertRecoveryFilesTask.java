/*
 * Converts an existing recovery backup and then creates the post-upgrade data, using the shared
 * backup steps of AbstractSystemBackupTask. There must already be a backup, or the task fails. On
 * any failure, the backup is removed and the file system lock is released.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.phoenix.common.Task;

public class ConvertRecoveryFilesTask extends AbstractSystemBackupTask {
    private CommunicationManager communicationManager;
    
    public ConvertRecoveryFilesTask(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
        setCancelable(true);
    }
    
    public String getName() {
        return getMessage("ConvertRecoveryFilesTask.label");
    }

    public TaskStatus process() {
        try {
            initialize(communicationManager, false, false);
            if (!isBackupAvailable()) {
            	// Thrown so the missing backup goes through the same cleanup and FAILED path as
            	// any other error.
            	throw new Exception("Nothing to convert");
            }
            
            convert612Files();
            createPostUpgrade();
            return TaskStatus.DONE;
        }
        catch (Exception e) {
        	// A cancel also reaches this block, so no error is logged for it. The status returned
        	// reflects cancel as CANCELED and anything else as FAILED.
        	if (!isCanceled()) {
        		appendError("ConvertRecoveryFilesTask.error", e);
        	}
        	removeBackup();
        	// Called directly so the file system is unlocked after every failure, not only on
        	// cancel.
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
