/*
 * A task that restores backed-up post-upgrade files and then marks the post-upgrade step complete,
 * when a system backup exists.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.phoenix.common.Task;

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
		try {
			// If initialization fails the task fails. A missing backup is not a failure: it is
			// logged and the task returns DONE.
			initialize(communicationManager, false, true);
		} catch (Exception e) {
			appendError("UploadRecoverySettingsTask.noRecovery", e);
			return TaskStatus.FAILED;
		}

		if (isBackupAvailable()) {
			try {
				restorePostUpgradeFiles();
				postUpgradeComplete();
				return TaskStatus.DONE;
			} catch (Exception e) {
				appendError("UploadRecoveryFilesTask.error", e);
				return TaskStatus.FAILED;
			}
		} else {
			// no backup available, nothing to restore
			appendInfo("UploadRecoverySettingsTask.noRecovery");
			return TaskStatus.DONE;
		}
	}


}
