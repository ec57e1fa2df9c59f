/*
 * A task that restores keys, demos and prompts from a system backup after an upgrade, trying each
 * one even if an earlier one fails.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.phoenix.common.Task;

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
		try {
			initialize(communicationManager, false, true);
		} catch (Exception e) {
			appendError("UploadRecoverySettingsTask.noRecovery", e);
			return TaskStatus.FAILED;
		}

		if (isBackupAvailable()) {
			// Each restore step has its own try block, so one failure marks the task FAILED but
			// the remaining steps still run.
			TaskStatus taskStat = TaskStatus.DONE;

			try {
				appendInfo("UploadRecoverySettingsTask.installKeys");
				restoreAppliedKeys(true);
			} catch (TSDataAccessException e) {
				appendError("UploadRecoverySettingsTask.installKeys.error", e);
				taskStat = TaskStatus.FAILED;
			}

			try {
				appendInfo("UploadRecoverySettingsTask.enableDemos");
				restoreDemos(true);
			} catch (TSDataAccessException e) {
				appendError("UploadRecoverySettingsTask.enableDemos.error", e);
				taskStat = TaskStatus.FAILED;
			}

			try {
				appendInfo("UploadRecoverySettingsTask.prompts");
				restorePrompts(true);
			} catch (Exception e) {
				appendError("UploadRecoverySettingsTask.prompts.error", e);
				taskStat = TaskStatus.FAILED;
			}

			return taskStat;
		} else {
			// no backup available, nothing to restore
			appendInfo("UploadRecoverySettingsTask.noRecovery");
			return TaskStatus.DONE;
		}
	}

	/**
	 * A failure here is reported but, as this flag says, is not fatal to the surrounding task
	 * sequence.
	 */
	@Override
	public boolean isFatalOnFailure() {
		return false;
	}

}
