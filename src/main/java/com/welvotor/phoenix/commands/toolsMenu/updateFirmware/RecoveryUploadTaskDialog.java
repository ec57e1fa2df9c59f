/*
 * Progress dialog with per-task progress. Its tasks wait for all units, upload recovery settings,
 * upload recovery files and unlock the file system. While the wait task runs, the Cancel button
 * reads Skip, and its label is restored afterwards.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.ui.TaskProgressDialog;
import com.welvotor.phoenix.data.CommunicationManager;

public class RecoveryUploadTaskDialog extends TaskProgressDialog {

    public RecoveryUploadTaskDialog(final CommunicationManager communicationManager) {
        super("RecoveryUploadTaskDialog.title");
        setResizable(true);
        setPerTaskProgress(true);

        setTasks(new WaitForAllUnitsTask(communicationManager) {
            public void preProcess() {
                RecoveryUploadTaskDialog.this.getCancelCommand().setLabel(getMessage("Button_Skip.label"));
            }

            public void postProcess() {
                RecoveryUploadTaskDialog.this.getCancelCommand().setLabel(getMessage("Button_Cancel.label"));
            }
        }, new UploadRecoverySettingsTask(communicationManager), new UploadRecoveryFilesTask(communicationManager),
                new UnlockFileSystemTask(communicationManager));
    }

    protected void postDone() {
        // When the tasks finish, the dialog closes itself only if none failed, so the failure
        // stays visible.
        if (!isTaskFailed()) {
            dispose();
        }
    }
}
