/*
 * Plans one firmware upgrade from a TFL file. The constructor reads the target version, and
 * process compares each persistent entry with the connected system to decide what to upload. The
 * work is split into two groups. Entries whose CRC does not match go to insertTask along with one
 * CloneTask, one RebootTask and a CRC check. When current and target differ in deprecation,
 * non-firmware, non-bootblock files go to appendTask with their own clone, reboot and check. If
 * nothing lands in the first group, the task fails with an already-loaded error.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.data.impl.FileTransferEntry;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.TaskListener;
import com.welvotor.phoenix.util.WelvoTorVersionControl;
import com.welvotor.phoenix.util.XMLConfiguration;
import com.welvotor.util.firmware.FirmwareUpgradeHelper;
import com.welvotor.util.tfl.Prompts;
import com.welvotor.phoenix.util.tfl.TFLFile;
import com.welvotor.phoenix.util.tfl.TFLFileEntry;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FirmwareUpgradeTask extends Task {

	/**
	 * This instance is static, so every FirmwareUpgradeTask shares it.
	 */
	private static final WelvoTorVersionControl versionControl = new WelvoTorVersionControl();
	private UpgradeFirmwareTaskDialog dialog;
	private CommunicationManager communicationManager;
	/**
	 * These defaults remain if the file cannot be read, so getName then shows the placeholder
	 * version string.
	 */
	private int currentVersion = -1;
	private String targetVersionStr = "xx.xx.xxx";
	private int targetVersion = -1;
	private File file;
	private TFLFile tflFile;
	private boolean autoReboot;
	private TaskListener childTaskListener;

	public FirmwareUpgradeTask(CommunicationManager communicationManager, UpgradeFirmwareTaskDialog dialog, TaskListener taskListener, String file, boolean autoReboot) {
		this.communicationManager = communicationManager;
		this.dialog = dialog;
		this.childTaskListener = taskListener;
		this.autoReboot = autoReboot;

		this.file = new File(file);
		// If reading fails, the error is only logged and tflFile stays null, so process later ends
		// in its outer catch with an invalid-file error.
		try {
			this.tflFile = new TFLFile(file);
			this.targetVersionStr = tflFile.getFirmwareVersionString();
			this.targetVersion = tflFile.getFirmwareVersion();
		} catch (Exception e) {
			logger.error("Could not extract version from file", e);
		}
	}

	@Override
	public String getName() {
		return getMessage("InitialFirmwareUpgradeTask.label", this.targetVersionStr, this.file.getName());
	}

	private boolean isMixedNetwork(ConfigurationDb db) throws TSDataAccessException {
		// Only a connected box above 612000 is queried; for any other box the method returns false
		// without a command round trip. Any response other than "1", null included, also means
		// false.
		if (db.getSystem().getConnectedBox().getFirmwareVersion() > 612000) {
			CommandEntry cmdEntry = new CommandEntry("/db/platform/isMixedNetworkCommand");
			communicationManager.getDataManager().execute(cmdEntry);
			return "1".equals(cmdEntry.getResponse());
		}
		return false;
	}

	@Override
	public TaskStatus process() {
		try {
			ConfigurationDb db = communicationManager.getDataManager().getDb();

			try {
				// The version is read in its own try so that this failure gets its own error
				// message.
				currentVersion = db.getSystem().getConnectedBox().getFirmwareVersion();
			} catch (Exception e) {
				appendError("InitialFirmwareUpgradeTask.error", e);
				return TaskStatus.FAILED;
			}
			appendInfo("InitialFirmwareUpgradeTask.label", this.targetVersionStr, this.file.getName());

			List<TFLFileEntry> files = tflFile.getFiles();

			boolean isCurrentDeprecated = !versionControl.isMinimumCommVersion(currentVersion);
			// A target below 700000 counts as deprecated even when it passes the minimum comm
			// check.
			boolean isTargetDeprecated = !versionControl.isMinimumCommVersion(targetVersion) || targetVersion < 700000;
			// For example, a deprecated current version with a non-deprecated target gives true,
			// while two deprecated versions give false.
			boolean configWipedOnUpgrade = isCurrentDeprecated != isTargetDeprecated;
			boolean isMixedNetwork = isMixedNetwork(db);

			boolean initialUpdatesRequired = false;
			boolean insertReboot = false;
			boolean appendReboot = false;
			HashMap<String, String> insertCRCMap = new HashMap<String, String>();
			HashMap<String, String> appendCRCMap = new HashMap<String, String>();
			CloneTask insertCloneTask = new CloneTask(communicationManager);
			insertCloneTask.addTaskListener(childTaskListener);
			CloneTask appendCloneTask = new CloneTask(communicationManager);
			appendCloneTask.addTaskListener(childTaskListener);

			int connectedBox = db.getSystem().getConnectedBox().getBoxId();
			boolean bPromptsPresentInTFL = false;
			// Only persistent entries are considered for upload, but the prompts flag is set for
			// any entry.
			for (TFLFileEntry entry : files) {
				if (entry.isPrompts())
					// the TFL carries its own main prompt set
					bPromptsPresentInTFL = true;

				if (entry.isPersistant()) {
					String crcPath = entry.getSystemCRCPath(connectedBox);

					// On a wiped upgrade, these files skip the CRC comparison and go to
					// appendTask. On a mixed network they are not queued at all.
					if (configWipedOnUpgrade && !entry.isFirmware() && !entry.isBootBlock()) {

						if (!isMixedNetwork) {
							FileTransferEntry transferEntry = FirmwareUpgradeHelper.getFileTransferEntry(entry);
							Task t = new UploadFileTask(communicationManager, transferEntry);
							appendTask(t);
							if (entry.isRebootRequired())
								appendCRCMap.put(crcPath, entry.getCRC());
							// The append side checks the always-reboot rule against the target
							// version, while the insert side below checks it against the current
							// version.
							appendReboot = appendReboot || entry.isRebootRequired() || FirmwareUpgradeHelper.isUpgradeRebootAlwaysRequired(targetVersion);
							appendCloneTask.addCloningEntry(transferEntry);
						}
					} else {
						// The system CRC is read from the connected box's path, and the file is
						// uploaded only on a mismatch.
						String crc = communicationManager.getDataManager().get(crcPath);

						appendInfo("InitialFirmwareUpgradeTask.checkCRC", entry.getSystemFilePath(), crc, entry.getCRC());
						if (!entry.doesCRCMatch(crc)) {
							if (!configWipedOnUpgrade || entry.isFirmware() || entry.isBootBlock()) {

								FileTransferEntry transferEntry = FirmwareUpgradeHelper.getFileTransferEntry(entry);
								Task t = new UploadFileTask(communicationManager, transferEntry);
								t.addTaskListener(childTaskListener);
								insertTask(t);
								if (entry.isRebootRequired())
									insertCRCMap.put(crcPath, entry.getCRC());
								insertReboot = insertReboot || entry.isRebootRequired() || FirmwareUpgradeHelper.isUpgradeRebootAlwaysRequired(currentVersion);
								// Only uploads in the insert group set this flag; the appended
								// uploads do not count.
								initialUpdatesRequired = true;
								insertCloneTask.addCloningEntry(transferEntry);
							}
						}
					}
				}
			}

			// attach the region's main prompts when the TFL has none and the system is missing them
			if (bPromptsPresentInTFL == false
				&& !isCurrentDeprecated
				&& FirmwareUpgradeHelper.isMissingMainPrompt()) {
				// If no prompts exist for the configured region, the step is logged and skipped.
				String region = XMLConfiguration.getInstallSettings().get("installSettings/region");
				Prompts language = FirmwareUpgradeHelper.getPromptsFromRegion(region);
				if (language != null) {
					String crcPath = language.getSystemCRCPath(connectedBox);
					String crc = communicationManager.getDataManager().get(crcPath);
					// only send if needed
					if (!language.doesCRCMatch(crc)) {
						FileTransferEntry transferEntry = FirmwareUpgradeHelper.getFileTransferEntry(language);
						Task t = new UploadFileTask(communicationManager, transferEntry);
						t.addTaskListener(childTaskListener);
						insertTask(t);
						if (language.isRebootRequired()) {
							insertCRCMap.put(crcPath, language.getCRC());
						}
						insertReboot = insertReboot || language.isRebootRequired() || FirmwareUpgradeHelper.isUpgradeRebootAlwaysRequired(currentVersion);
						initialUpdatesRequired = true;
						insertCloneTask.addCloningEntry(transferEntry);
					}
				} else {
					logger.error("skipped language file, could not obtain prompt for region");
				}
			}

			// FAILED is returned even when the wiped branch has already passed tasks to
			// appendTask.
			if (!initialUpdatesRequired) {
				appendError("InitialFirmwareUpgradeTask.alreadyLoaded");
				return TaskStatus.FAILED;
			}

			if (insertCloneTask.hasCloningEntries())
				insertTask(insertCloneTask);

			if (insertReboot) {
				// a single reboot after transferring all the required update files
				Task rebootTask = new RebootTask(communicationManager, dialog, autoReboot, configWipedOnUpgrade);
				rebootTask.addTaskListener(childTaskListener);
				insertTask(rebootTask);

				if (!insertCRCMap.isEmpty()) {
					// Only files that need a reboot are verified, keyed by their system CRC path
					// and checked across the active boxes.
					insertTask(new VerifyCRCsTask(communicationManager, insertCRCMap, db.getActiveBoxes()));
				}
			}

			if (appendCloneTask.hasCloningEntries())
				appendTask(appendCloneTask);

			if (appendReboot) {
				Task rebootTask = new RebootTask(communicationManager, dialog, autoReboot);
				rebootTask.addTaskListener(childTaskListener);
				appendTask(rebootTask);

				if (!appendCRCMap.isEmpty()) {
					appendTask(new VerifyCRCsTask(communicationManager, appendCRCMap, db.getActiveBoxes()));
				}
			}
			return TaskStatus.DONE;
		} catch (Exception e) {
			appendError("InitialFirmwareUpgradeTask.invalidFile", e, file.getName());
			return TaskStatus.FAILED;
		}
	}
}
