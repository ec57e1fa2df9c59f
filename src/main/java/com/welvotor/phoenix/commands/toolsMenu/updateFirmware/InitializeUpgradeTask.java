/*
 * Prepares the firmware upgrade chosen in the dialog. process validates the target file and reads
 * the current and target versions. It asks the user to confirm a comm-version downgrade and a
 * forced reboot for backup, then appends follow-up tasks. The appended order is an optional boot
 * block check, an optional stepping upgrade through an intermediate firmware, and the requested
 * FirmwareUpgradeTask, which adds backup and restore tasks around its own work when a backup is
 * required. Connection errors and an unreadable package fail the task, and declining either dialog
 * cancels it.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.TaskListener;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.common.model.TSPropertiesImpl;
import com.welvotor.phoenix.common.ui.GenericConfimationDialog;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.util.WelvoTorVersionControl;
import com.welvotor.phoenix.util.XMLConfiguration;
import com.welvotor.phoenix.util.tfl.TFLFile;

import java.io.File;

public class InitializeUpgradeTask extends Task {
    
    private WelvoTorVersionControl versionControl = new WelvoTorVersionControl();
    private final CommunicationManager communicationManager;
    private final UpgradeFirmwareTaskDialog taskDialog;
    private final TaskListener taskListener;
    
    public InitializeUpgradeTask(CommunicationManager communicationManager, UpgradeFirmwareTaskDialog taskDialog, TaskListener taskListener) {
        this.communicationManager = communicationManager;
        this.taskDialog = taskDialog;
        this.taskListener = taskListener;
    }
    
    public String getName() {
        return getMessage("InitializeUpgradeTask.label");
    }
    
    public TaskStatus process() {
        String firmwarePath = taskDialog.getTargetFile();

        // A null or nonexistent path fails without any error message.
        if (firmwarePath == null || !new File(firmwarePath).exists()) {
            return Task.TaskStatus.FAILED;
        }
        
        int currentVersion;
        try {
            // The dialog refreshes its current-version component before it is read, so the
            // comparisons use the system's present version.
            taskDialog.reloadCurrentVersionComp();
            currentVersion = taskDialog.getCurrentVersion();
        } catch (TSDataAccessException e) {
            appendError("InitializeUpgradeTask.connection.error", e);
            return Task.TaskStatus.FAILED;
        }
        
        int targetVersion;
        try {
            TFLFile file = new TFLFile(firmwarePath);
            targetVersion = file.getFirmwareVersion();
        } catch (Exception e) {
            appendError("InitialFirmwareUpgradeTask.invalidFile");
            return Task.TaskStatus.FAILED;
        }
        
        // Warns only when moving from a version that meets the minimum comm version to one that
        // does not.
        if(versionControl.isMinimumCommVersion(currentVersion) && !versionControl.isMinimumCommVersion(targetVersion)) {
            GenericConfimationDialog dialog = new GenericConfimationDialog("WARNING", "UpgradeFirmwareTaskDialog.downgradeWarning", 300, new Object[0]);
            dialog.showDialog();
            if(!dialog.isConfirmed()) {
                appendError("InitializeUpgradeTask.canceled.error");
                return Task.TaskStatus.CANCELED;
            }
        }
        
        // Final because the anonymous upgrade task below reads it in preProcess and postProcess.
        final boolean backupRequired = taskDialog.isBackupRequired();
        if(backupRequired) {
            GenericConfimationDialog dialog = new GenericConfimationDialog("WARNING", "UpgradeFirmwareTaskDialog.forcedRebootWarning", 300, new Object[0]);
            dialog.showDialog();
            if(!dialog.isConfirmed()) {
                appendError("InitializeUpgradeTask.canceled.error");
                return Task.TaskStatus.CANCELED;
            }
        }
        boolean bbUpgradeRequired = false;
        try {
            DataManager dataManager = communicationManager.getDataManager();
            TSProperties properties = TSPropertiesLoader.getSystemProperties(communicationManager);
            // Every active box is checked, and one box needing it is enough to queue the boot
            // block task.
            for(TSBox box : properties.getActiveBoxes()) {
                int major = Integer.parseInt(dataManager.get("/db/platform/box["+box.getId()+"]/bootblockVerMajor"));
                int minor = Integer.parseInt(dataManager.get("/db/platform/box["+box.getId()+"]/bootblockVerMinor"));
                int build = Integer.parseInt(dataManager.get("/db/platform/box["+box.getId()+"]/bootblockVerBuild"));
                int bbVersion = TSPropertiesImpl.getFirmwareVersionAsInt(major, minor, build);
                // Logs the boot block version padded as major.minor.build, so 6, 1 and 5 print as
                // 6.01.005.
                appendInfo("InitializeUpgradeTask.checkBB", box.getId(), String.format("%d.%02d.%03d", major, minor, build));
                bbUpgradeRequired = bbUpgradeRequired || versionControl.isBootBlockUpgradeRequired(bbVersion);
            }
        } catch (TSDataAccessException e) {
            appendError("InitializeUpgradeTask.connection.error", e);
            return Task.TaskStatus.FAILED;
        }
        if(bbUpgradeRequired) {
            XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
            String bootBlockFile = installSettings.get("installSettings/minimumBBFile");
            appendTask(new CheckBootBlockTask(communicationManager, taskDialog, taskDialog.isAutoReboot(), bootBlockFile));
        }
        // The stepping upgrade is appended ahead of the requested one only when the current
        // version needs stepping and the target lies above the minimum upgrade-required firmware;
        // a missing stepping file shows an error and fails without queuing either upgrade.
        if(versionControl.isSteppingUpgradeRequired(currentVersion) && (targetVersion > versionControl.getMinimumUpgradeRequiredFirmware())) {
            XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
            String steppingFirmware = installSettings.get("installSettings/steppingFirmwarePath");
            if(!new File(steppingFirmware).exists()) {
                new GenericErrorDialog("InitialFirmwareUpgradeTask.invalidFile", steppingFirmware).showDialog();
                appendError("InitializeUpgradeTask.stepping.error", steppingFirmware);
                return Task.TaskStatus.FAILED;
            }
            Task t = new FirmwareUpgradeTask(communicationManager, taskDialog, taskListener, steppingFirmware, taskDialog.isAutoReboot());
            t.addTaskListener(taskListener);
            appendTask(t);
        }
        // When a backup is required, preProcess inserts IP, FTP port, lock and recovery download
        // and conversion tasks, and postProcess appends the recovery uploads and the unlock.
        Task t = new FirmwareUpgradeTask(communicationManager, taskDialog, taskListener, firmwarePath, taskDialog.isAutoReboot()) {
            public void preProcess() {
                if(backupRequired) {
                    insertTask(new ValidateIPAddresses(communicationManager));
                    insertTask(new CheckFTPPortTask(communicationManager));
                    insertTask(new LockFileSystemTask(communicationManager));
                    insertTask(new DownloadRecoveryFilesTask(communicationManager));
                    insertTask(new ConvertRecoveryFilesTask(communicationManager));
                }
            }
            public void postProcess() {
                if(backupRequired) {
                    appendTask(new UploadRecoverySettingsTask(communicationManager));
                    appendTask(new UploadRecoveryFilesTask(communicationManager));
                    appendTask(new UnlockFileSystemTask(communicationManager));
                }
            }
        };
        t.addTaskListener(taskListener);
        appendTask(t);
        return Task.TaskStatus.DONE;
    }
}
