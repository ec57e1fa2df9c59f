/*
 * Builds a recovery backup. It saves unit status, applied keys, demos and prompts, then calls
 * download612Files, in that order. If any step throws or the task is canceled, the partial backup
 * is removed, UnlockFileSystemTask is run, and the result is CANCELED or FAILED accordingly.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.data.CommunicationManager;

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
	        // Unlike ConvertRecoveryFilesTask, this passes true as the second initialize argument.
	        initialize(communicationManager, true, false);
	        
	        appendInfo("DownloadRecoveryFilesTask.createRecovery");
			backupUnitStatus();
			backupAppliedKeys();
			backupDemos();
			backupPrompts();
			download612Files();
			
			return TaskStatus.DONE;
		} catch(Exception e) {
			// A cancel is not logged as an error; the return value below reports it as CANCELED.
			if(!isCanceled()) {
		        appendError("DownloadRecoveryFilesTask.error", e);
			}
			removeBackup();
			onCancel();
	        return isCanceled() ? TaskStatus.CANCELED : TaskStatus.FAILED;
	    }
	}
	
    /**
     * Runs the unlock task synchronously. It is also called from the failure path in process.
     */
    protected void onCancel() {
        new UnlockFileSystemTask(communicationManager).process();
    }
}
