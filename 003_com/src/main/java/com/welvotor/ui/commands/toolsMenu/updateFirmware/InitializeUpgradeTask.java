/*
 * Checks that a firmware upgrade can start and then queues the tasks that carry it out. process
 * first checks the chosen file. It then reads the current version from the dialog and the target
 * version from the file, and asks the user to confirm a downgrade below the minimum comm version
 * or a forced reboot. Next it scans the bootblock version of each active box. From those results
 * it may append a CheckBootBlockTask and a stepping FirmwareUpgradeTask. On success it always
 * appends a final FirmwareUpgradeTask for the chosen file, whose hooks add backup and restore
 * tasks when a backup is required. A failed check returns FAILED and a declined prompt returns
 * CANCELED, in both cases before the final task is appended.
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
	/**
	 * The communication manager and dialog are passed to every task queued here; the listener goes
	 * only to the two kinds of FirmwareUpgradeTask.
	 */
	private final CommunicationManager communicationManager;
	private final UpgradeFirmwareTaskDialog taskDialog;
	private final TaskListener taskListener;

	public InitializeUpgradeTask(CommunicationManager communicationManager, UpgradeFirmwareTaskDialog taskDialog, TaskListener taskListener) {
		super();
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
		// confirm we have a valid target file
		String firmwarePath = taskDialog.getTargetFile();
		// A null or missing path returns FAILED without appending any error entry.
		if (firmwarePath == null || !new File(firmwarePath).exists()) {
			return TaskStatus.FAILED;
		}

		// check connectivity before proceeding
		int currentVersion;
		try {
			// The reload runs before getCurrentVersion is read, and a TSDataAccessException from
			// either call is reported as a connection error.
			taskDialog.reloadCurrentVersionComp();
			currentVersion = taskDialog.getCurrentVersion();
		} catch (TSDataAccessException e) {
			appendError("InitializeUpgradeTask.connection.error", e);
			return TaskStatus.FAILED;
		}
		int targetVersion;
		try {
			// Any exception from opening or parsing the file counts as an invalid file, and the
			// exception itself is not passed on.
			TFLFile file = new TFLFile(firmwarePath);
			targetVersion = file.getFirmwareVersion();
		} catch (Exception e) {
			appendError("InitialFirmwareUpgradeTask.invalidFile");
			return TaskStatus.FAILED;
		}

		// warn before going down to a version below the minimum communication version
		if (versionControl.isMinimumCommVersion(currentVersion) && !versionControl.isMinimumCommVersion(targetVersion)) {
			GenericConfimationDialog dialog = new GenericConfimationDialog("WARNING", "UpgradeFirmwareTaskDialog.downgradeWarning", 300);
			dialog.showDialog();
			if (!dialog.isConfirmed()) {
				appendError("InitializeUpgradeTask.canceled.error");
				return TaskStatus.CANCELED;
			}
		}

		// warn about the forced reboot when a backup is required
		final boolean backupRequired = taskDialog.isBackupRequired();
		if (backupRequired) {
			GenericConfimationDialog dialog = new GenericConfimationDialog("WARNING", "UpgradeFirmwareTaskDialog.forcedRebootWarning", 300);
			dialog.showDialog();
			if (!dialog.isConfirmed()) {
				appendError("InitializeUpgradeTask.canceled.error");
				return TaskStatus.CANCELED;
			}
		}

		// check if bootblock upgrades are required
		boolean bbUpgradeRequired = false;
		// Any exception while reading the database or its boxes is reported as a connection error.
		try {
			DataManager dataManager = communicationManager.getDataManager();
			ConfigurationDb db = dataManager.getDb();
			for (Box box : db.getBox()) {
				// Inactive targets are neither logged nor counted toward the bootblock decision.
				if (!box.isTargetActive())
					continue;

				int boxId = box.getBoxId();
				int major = box.getBootblockVerMajor();
				int minor = box.getBootblockVerMinor();
				int build = box.getBootblockVerBuild();
				int bbVersion = box.getBootblockVersion();
				// For example, major 1, minor 2 and build 3 are shown as "1.02.003".
				appendInfo("InitializeUpgradeTask.checkBB", boxId, String.format("%d.%02d.%03d", major, minor, build));

				// The flag stays true once set, and the remaining boxes are still logged.
				bbUpgradeRequired = bbUpgradeRequired || versionControl.isBootBlockUpgradeRequired(bbVersion);
			}
		} catch (Exception e) {
			appendError("InitializeUpgradeTask.connection.error", e);
			return TaskStatus.FAILED;
		}
		if (bbUpgradeRequired) {
			// One CheckBootBlockTask covers all boxes and uses the bootblock file named in the
			// install settings.
			XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
			String bootBlockFile = installSettings.get("installSettings/minimumBBFile");

			appendTask(new CheckBootBlockTask(communicationManager, taskDialog, taskDialog.isAutoReboot(), bootBlockFile));
		}

		// Stepping happens only when the current version needs it and the target is above the
		// minimum upgrade-required firmware; a target at or below that minimum is loaded directly.
		if (versionControl.isSteppingUpgradeRequired(currentVersion) && targetVersion > versionControl.getMinimumUpgradeRequiredFirmware()) {
			XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
			String steppingFirmware = installSettings.get("installSettings/steppingFirmwarePath");
			// If the stepping file is missing, the user sees an error dialog and FAILED is
			// returned; a CheckBootBlockTask appended above stays queued.
			if (!new File(steppingFirmware).exists()) {
				new GenericErrorDialog("InitialFirmwareUpgradeTask.invalidFile", steppingFirmware).showDialog();
				appendError("InitializeUpgradeTask.stepping.error", steppingFirmware);
				return TaskStatus.FAILED;
			}

			// The stepping upgrade is appended before the final upgrade below, and the listener is
			// given both through the constructor and through addTaskListener.
			Task t = new FirmwareUpgradeTask(communicationManager, taskDialog, taskListener, steppingFirmware, taskDialog.isAutoReboot());
			t.addTaskListener(taskListener);
			appendTask(t);
		}

		// upgrade to the target firmware, wrapped by backup and restore tasks when required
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

		// DONE means only that the checks passed and the follow-up tasks are queued.
		return TaskStatus.DONE;
	}
}
