/*
 * Builds and runs the firmware upgrade task list. The device's cloning status is read first: if
 * cloning has completed, a reboot task is queued; if it is still in progress, a clone task and
 * then a reboot task are queued; for any other status, neither is queued. The upgrade
 * initialization task always comes last, and the dialog is given the list and run. If reading the
 * status fails, no task runs and a connection error dialog is shown instead.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.TaskListener;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.TSDataAccessException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.richclient.command.ActionCommand;

/**
 * The command which starts the firmware upgrade. It runs the upgrade tasks in
 * the backing {@link UpgradeFirmwareTaskDialog}, reporting to a
 * {@link TaskListener}.
 */
public class StartUpgradeCommand extends ActionCommand {

    private final CommunicationManager communicationManager;

    private final UpgradeFirmwareTaskDialog taskDialog;

    /**
     * Handed on only to the upgrade initialization task.
     */
    private final TaskListener taskListener;

    public StartUpgradeCommand(CommunicationManager communicationManager, UpgradeFirmwareTaskDialog taskDialog,
            TaskListener taskListener) {
        super("Button_Update");

        this.taskDialog = taskDialog;
        this.communicationManager = communicationManager;
        this.taskListener = taskListener;
    }

    protected void doExecuteCommand() {
        List<Task> tasks = new ArrayList<Task>();
        try {
            // A data access failure here ends the method in the catch block, before any task is
            // built.
            String cloningStatus = communicationManager.getDataManager().get("/db/System/cloningStatus");

            if ("CLONING_STATUS_COMPLETED".equals(cloningStatus)) {
                tasks.add(new RebootTask(communicationManager, taskDialog, taskDialog.isAutoReboot()));
            } else if ("CLONING_STATUS_IN_PROGRESS".equals(cloningStatus)) {
                tasks.add(new CloneTask(communicationManager, false, true));
                tasks.add(new RebootTask(communicationManager, taskDialog, taskDialog.isAutoReboot()));
            }

            tasks.add(new InitializeUpgradeTask(communicationManager, taskDialog, taskListener));

            // The task list is set before run so the dialog works on this list.
            taskDialog.setTasks(tasks);
            taskDialog.run();
        } catch (TSDataAccessException e) {
            new GenericErrorDialog("InitializeUpgradeTask.connection.error").showDialog();
        }
    }
}
