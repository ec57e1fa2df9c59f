/*
 * Shows LockFileSystemDialog and turns its outcome into a canceled, failed or done task status.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.data.CommunicationManager;

public class LockFileSystemTask extends Task {
    
    private CommunicationManager communicationManager;
    
    public LockFileSystemTask(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    public String getName() {
        return getMessage("LockFileSystemTask.label");
    }

    public TaskStatus process() {
        appendInfo("LockFileSystemTask.label");
        LockFileSystemDialog lockDialog = new LockFileSystemDialog(communicationManager);
        lockDialog.showDialog();
        // Cancellation is checked first because cancelling also leaves systemLocked false, which
        // would otherwise read as a failure.
        if(lockDialog.isCanceled()) {
            cancel();
            return Task.TaskStatus.CANCELED;
        }
        if(!lockDialog.isSystemLocked()) {
            appendError("LockFileSystemTask.error");
            return Task.TaskStatus.FAILED;
        }
        return Task.TaskStatus.DONE;
    }

}
