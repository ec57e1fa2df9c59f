/*
 * Runs the checks and confirmations that precede a firmware upgrade, then queues the actual work
 * as follow-on tasks. process first validates the chosen file, reloads and reads the current
 * version, and reads the target version from the file. It then asks the user to confirm a
 * downgrade or a forced reboot for backup, and checks the boot block versions of active boxes.
 * Finally it appends a boot block task, an optional stepping firmware upgrade and the requested
 * upgrade, in that order. Returning DONE only means this queue was built.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.ui.dialog.GenericConfimationDialog;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.TaskListener;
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

	@Override
	public String getName() {
		return getMessage("InitializeUpgradeTask.label");
	}

	@Override
	public TaskStatus process() {
		String firmwarePath = taskDialog.getTargetFile();

		// A missing path, or a file that does not exist, fails at once without any message.
		if (firmwarePath == null || !(new File(firmwarePath)).exists()) {
			return TaskStatus.FAILED;
		}

		//Ensures that the saved comm version is correct
		int currentVersion;
		try {
			// The version is reloaded before it is read, so the comparison below uses the version
			// from the connected system rather than a stale saved one.
			taskDialog.reloadCurrentVersionComp();
			currentVersion = taskDialog.getCurrentVersion();
		}catch(TSDataAccessException tsdae) {
			appendError("InitializeUpgradeTask.connection.error", tsdae);
			return TaskStatus.FAILED;
		}

		int targetVersion;
		try {
			TFLFile tflFile = new TFLFile(firmwarePath);
			targetVersion = tflFile.getFirmwareVersion();
		} catch (Exception e) {
			appendError("InitialFirmwareUpgradeTask.invalidFile");
			return TaskStatus.FAILED;
		}
		// Warns only when moving from a version that meets the minimum comm version to one that
		// does not; declining cancels the whole upgrade.
		if (versionControl.isMinimumCommVersion(currentVersion) && !versionControl.isMinimumCommVersion(targetVersion)) {
			GenericConfimationDialog dialog = new GenericConfimationDialog("WARNING", "UpgradeFirmwareTaskDialog.downgradeWarning", 300, (Object[]) null);
			dialog.showDialog();
			if (!dialog.isConfirmed()) {
				appendError("InitializeUpgradeTask.canceled.error");
				return TaskStatus.CANCELED;
			}
		}

		// Also captured by the anonymous upgrade task below, which uses it to decide whether the
		// backup and restore tasks are added around it.
		boolean backupRequired = taskDialog.isBackupRequired();

		if (backupRequired) {
			GenericConfimationDialog dialog = new GenericConfimationDialog("WARNING", "UpgradeFirmwareTaskDialog.forcedRebootWarning", 300, (Object[]) null);
			dialog.showDialog();
			if (!dialog.isConfirmed()) {
				appendError("InitializeUpgradeTask.canceled.error");
				return TaskStatus.CANCELED;
			}
		}

		boolean bbUpgradeRequired = false;
		try {
			DataManager dataManager = communicationManager.getDataManager();
			ConfigurationDb db = dataManager.getDb();
			for (Box box : db.getBox()) {
				if (!box.isTargetActive()) {
					continue;
				}
				int boxId = box.getBoxId();
				int major = box.getBootblockVerMajor();
				int minor = box.getBootblockVerMinor();
				int build = box.getBootblockVerBuild();
				int bbVersion = box.getBootblockVersion();
				// The version is shown as major.minor.build with zero padding; for example, 1, 2
				// and 3 give 1.02.003.
				appendInfo("InitializeUpgradeTask.checkBB", boxId, String.format("%d.%02d.%03d", major, minor, build));
				// A single active box that needs an upgrade is enough to queue the boot block
				// task; inactive boxes are skipped.
				bbUpgradeRequired = bbUpgradeRequired || versionControl.isBootBlockUpgradeRequired(bbVersion);
			}
		} catch (Exception e) {
			appendError("InitializeUpgradeTask.connection.error", e);
			return TaskStatus.FAILED;
		}

		if (bbUpgradeRequired) {
			XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
			String bootBlockFile = installSettings.get("installSettings/minimumBBFile");
			appendTask(new CheckBootBlockTask(communicationManager, taskDialog, taskDialog.isAutoReboot(), bootBlockFile));
		}

		// An intermediate stepping firmware is queued first only when the current version needs
		// stepping and the target is above the minimum upgrade-required firmware; otherwise the
		// target is flashed directly.
		if (versionControl.isSteppingUpgradeRequired(currentVersion)) {
			if (targetVersion > versionControl.getMinimumUpgradeRequiredFirmware()) {
				XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
				String steppingFirmware = installSettings.get("installSettings/steppingFirmwarePath");

				// A missing stepping file is both shown in a dialog and logged, and then fails the
				// task.
				if (!(new File(steppingFirmware).exists())) {
					(new GenericErrorDialog("InitialFirmwareUpgradeTask.invalidFile", steppingFirmware)).showDialog();
					appendError("InitializeUpgradeTask.stepping.error", steppingFirmware);
					return TaskStatus.FAILED;
				}

				Task t = new FirmwareUpgradeTask(communicationManager, taskDialog, taskListener, steppingFirmware, taskDialog.isAutoReboot());
				t.addTaskListener(taskListener);
				appendTask(t);
			}
		}

		Task t = new FirmwareUpgradeTask(communicationManager, taskDialog, taskListener, firmwarePath, taskDialog.isAutoReboot()) {
			@Override
			public void preProcess() {
				if (backupRequired) {
					insertTask(new ValidateIPAddresses(InitializeUpgradeTask.this.communicationManager));
					insertTask(new CheckFTPPortTask(InitializeUpgradeTask.this.communicationManager));
					insertTask(new LockFileSystemTask(InitializeUpgradeTask.this.communicationManager));
					insertTask(new DownloadRecoveryFilesTask(InitializeUpgradeTask.this.communicationManager));
					insertTask(new ConvertRecoveryFilesTask(InitializeUpgradeTask.this.communicationManager));
				}
			}

			@Override
			public void postProcess() {
				if (backupRequired) {
					appendTask(new UploadRecoverySettingsTask(InitializeUpgradeTask.this.communicationManager));
					appendTask(new UploadRecoveryFilesTask(InitializeUpgradeTask.this.communicationManager));
					appendTask(new UnlockFileSystemTask(InitializeUpgradeTask.this.communicationManager));
				}
			}
		};

		t.addTaskListener(taskListener);
		appendTask(t);
		return TaskStatus.DONE;
	}

}
