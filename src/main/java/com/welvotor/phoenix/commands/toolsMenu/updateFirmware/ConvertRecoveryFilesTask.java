/*
 * Converts an existing system backup by calling convert612Files and then createPostUpgrade,
 * returning DONE. If there is no backup, or any step throws or the task is canceled, it removes
 * the backup, runs UnlockFileSystemTask, and returns CANCELED or FAILED.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.data.CommunicationManager;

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
	
			// With no backup available, control goes to the failure path, which also removes the
			// backup and unlocks.
			if(!isBackupAvailable()) {
				throw new Exception("Nothing to convert");
			}
			
			convert612Files();
			createPostUpgrade();
			
			return TaskStatus.DONE;
		} catch(Exception e) {
			// A cancel is not reported as an error; the return value below tells CANCELED apart
			// from FAILED.
			if(!isCanceled()) {
		        appendError("ConvertRecoveryFilesTask.error", e);
			}
			removeBackup();
			onCancel();
	        return isCanceled() ? TaskStatus.CANCELED : TaskStatus.FAILED;
	    }
	}
	
    /**
     * Runs the unlock task synchronously on the current thread. It is also called from the failure
     * path above.
     */
    protected void onCancel() {
        new UnlockFileSystemTask(communicationManager).process();
    }
}
