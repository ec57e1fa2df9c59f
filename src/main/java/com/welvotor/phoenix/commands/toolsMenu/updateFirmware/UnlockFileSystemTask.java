/*
 * Task that writes its label to the log, asks the data manager to unlock the unit's file system,
 * and returns DONE. A data-access failure is reported and gives FAILED.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;

/**
 * Unlocks the file system of the WelvoTor.
 */
public class UnlockFileSystemTask extends Task {
    
    private CommunicationManager communicationManager;
    
    
    public UnlockFileSystemTask(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    public String getName() {
        return getMessage("UnlockFileSystemTask.label");
    }
    
    @Override
    public TaskStatus process() {
        try {
            appendInfo("UnlockFileSystemTask.label");
            communicationManager.getDataManager().unlockFileSystem();
            return TaskStatus.DONE;
        } catch (TSDataAccessException e) {
            appendError("UnlockFileSystemTask.error", e);
            return TaskStatus.FAILED;
        }
    }
}
