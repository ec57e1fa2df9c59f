/*
 * Shows progress while the dialog waits for all units, then uploads recovery settings and files
 * and unlocks the file system, with progress shown for each task.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.phoenix.common.ui.TaskProgressDialog;

public class RecoveryUploadTaskDialog extends TaskProgressDialog {

	public RecoveryUploadTaskDialog(CommunicationManager communicationManager) {
		super("RecoveryUploadTaskDialog.title");
		setResizable(true);
		setPerTaskProgress(true);

		setTasks(new WaitForAllUnitsTask(communicationManager) {
			@Override
			public void preProcess() {
				// While the dialog waits for units, the cancel button reads Skip; its Cancel label
				// is restored once the wait ends.
				RecoveryUploadTaskDialog.this.getCancelCommand().setLabel(RecoveryUploadTaskDialog.this.getMessage("Button_Skip.label"));
			}
			@Override
			public void postProcess() {
				RecoveryUploadTaskDialog.this.getCancelCommand().setLabel(RecoveryUploadTaskDialog.this.getMessage("Button_Cancel.label"));
			}
		}, new UploadRecoverySettingsTask(communicationManager), new UploadRecoveryFilesTask(communicationManager), new UnlockFileSystemTask(communicationManager));
	}

	@Override
	protected void postDone() {
		// The dialog closes itself only when no task failed, so after a failure it stays open.
		if (!isTaskFailed()) {
			dispose();
		}
	}
}
