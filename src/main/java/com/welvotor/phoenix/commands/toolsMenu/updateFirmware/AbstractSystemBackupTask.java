/*
 * Backs up a multi-unit system's files and settings before a firmware upgrade and replays them
 * afterwards, keeping everything in a folder named after the MAC addresses of the active units.
 * initialize must run first: it loads the system properties, resolves that folder and binds
 * backup.xml and postUpgrade.xml, and every other instance method relies on those fields.
 * Subclasses sequence the protected steps: download each box's manifest files, convert them into
 * backup_6_20 (config originals also go to backup_6_12), record unit state, keys, demos and prompt
 * locales, then derive postUpgrade.xml listing files to upload later. The restore methods push
 * those records back to the units and, in post-upgrade mode, prune what succeeded so only
 * outstanding work stays recorded. A shared transfer monitor and a relay listener route upload and
 * clone messages into this task's log and progress.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import LanmeRex.InputFileTypes.CopyConverter;
import LanmeRex.InputFileTypes.FileConverter;
import LanmeRex.InputFileTypes.ManifestConversion;
import LanmeRex.Utilities.ManifestElement;

import com.welvotor.comm.api.TSSystem;
import com.welvotor.comm.api.TSSystemsManager;
import com.welvotor.comm.api.TSSystemsManagerImpl;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.TaskListener;
import com.welvotor.phoenix.common.model.BoxOperState;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.common.ui.GenericConfimationDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.FileTransferMonitor;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.FileTransferBunch;
import com.welvotor.phoenix.data.impl.FileTransferEntry;
import com.welvotor.phoenix.data.impl.FtpFileTransferEntry;
import com.welvotor.phoenix.data.impl.SaveDefaultingErrorInterceptor;
import com.welvotor.phoenix.data.impl.SystemDataManagerImpl;
import com.welvotor.phoenix.licensedaddon.TSFeatureStatus;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.FileHelper;
import com.welvotor.phoenix.util.FirmwareUpgradeHelper;
import com.welvotor.phoenix.util.XMLConfiguration;
import com.welvotor.phoenix.util.tfl.Prompts;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;

public abstract class AbstractSystemBackupTask extends Task {

	protected static Logger logger = Logger.getLogger(AbstractSystemBackupTask.class);

	/**
	 * Relative path, so it resolves against the process working directory; each subfolder is named
	 * by the active units' MAC addresses joined with "-", e.g. "A-B".
	 */
	public static File BACKUP_DIR = new File("BackupFiles");

	private static final String BACKUP_XML = "backup.xml";

	private static final String POST_UPGRADE_XML = "postUpgrade.xml";

	/**
	 * Besides naming the folder, this text is searched for in full download paths to build the
	 * matching backup_6_12 path.
	 */
	private static final String DOWNLOAD_DIR = "download";

	private static final String BACKUP_612_DIR = "backup_6_12";

	private static final String BACKUP_620_DIR = "backup_6_20";

	/**
	 * Keys under this root address entries inside the XML configurations, not device database
	 * paths.
	 */
	private static final String BASE_PATH = "/system";

	/**
	 * Formatted with the box id, so box 2 gives "/system/unit2"; per-unit keys are appended to it.
	 */
	private static final String BASE_UNIT_PATH = BASE_PATH + "/unit%s"; // %s = boxId

	private static final String APPLIED_KEYS = "/appliedKeys";

	private static final String DEMOS = "/demos";

	private static final String PROMPTS = "/prompts";

	private static final String POST_UPGRADE_FILES = "/postUpgradeFiles";

	private CommunicationManager communicationManager;

	private TSProperties systemProperties;

	private File backupDir;

	/**
	 * Configuration read from and written to backup.xml in the backup folder; the non-post-upgrade
	 * restore methods read it without pruning.
	 */
	private XMLConfiguration backup;

	/**
	 * Working copy of backup.xml plus the list of files to upload; post-upgrade restores remove
	 * entries from it as they succeed.
	 */
	private XMLConfiguration postUpgrade;

	private File downloadDir;

	private File backup612Dir;

	private File backup620Dir;

	/**
	 * The two flags are passed straight to getBackupDirectory; if no folder matches and none is
	 * created, backupDir stays null and isBackupAvailable reports false.
	 */
	public void initialize(CommunicationManager communicationManager, boolean createIfRequired,
			boolean requiresPostUpgradeFile) throws Exception {
		this.communicationManager = communicationManager;
		appendInfo("DownloadRecoveryFilesTask.retrieveSysProps");
		systemProperties = TSPropertiesLoader.getSystemProperties(communicationManager);
		backupDir = getBackupDirectory(systemProperties, createIfRequired, requiresPostUpgradeFile);
		backup = new XMLConfiguration(new File(backupDir, BACKUP_XML));
		postUpgrade = new XMLConfiguration(new File(backupDir, POST_UPGRADE_XML));
		downloadDir = new File(backupDir, DOWNLOAD_DIR);
		backup612Dir = new File(backupDir, BACKUP_612_DIR);
		backup620Dir = new File(backupDir, BACKUP_620_DIR);
	}

	/**
	 * Order follows getActiveBoxes, and that order fixes the name of any folder created by
	 * getBackupDirectory.
	 */
	private static List<String> getConnectedMACs(TSProperties systemProperties) throws TSDataAccessException {
		List<TSBox> activeUnits = systemProperties.getActiveBoxes();
		List<String> macs = new ArrayList<String>();
		for (int i = 0; i < activeUnits.size(); i++) {
			macs.add(activeUnits.get(i).getMacAddress());
		}
		return macs;
	}

	public DataManager getDataManager() {
		return communicationManager.getDataManager();
	}

	/**
	 * A folder matches when its name splits into exactly as many MACs as there are active units
	 * and each one is active, in any order: with A and B active, "B-A" matches while "A" and
	 * "A-B-C" do not. With requiresPostUpgradeFile the match counts only if it holds post-upgrade
	 * configuration; otherwise a second scan takes any folder that has it and names only active
	 * MACs. Failing both, a folder is created when allowed, else null is returned.
	 */
	public static File getBackupDirectory(TSProperties systemProperties, boolean createIfRequired,
			boolean requiresPostUpgradeFile) throws Exception {
		List<String> macs = getConnectedMACs(systemProperties);

		if (BACKUP_DIR.exists()) {
			File backupDir = null;
			for (File dir : BACKUP_DIR.listFiles()) {
				if (!dir.isDirectory()) {
					continue;
				}
				boolean containsAllMacs = true;
				String dirName = dir.getName();
				// Splitting on "-" means a stored name only matches MAC strings that contain no
				// "-" themselves.
				String[] dirMacs = dirName.split("-");
				// Ensure only matches with same # of MACs as current config
				if (dirMacs.length != macs.size()) {
					continue;
				}
				for (String mac : dirMacs) {
					if (!macs.contains(mac)) {
						containsAllMacs = false;
					}
				}
				// The first matching folder wins; File.listFiles gives no ordering guarantee, so
				// with several matches the choice depends on the file system.
				if (containsAllMacs) {
					backupDir = dir;
				} else {
					continue;
				}
				break;
			}

			if (requiresPostUpgradeFile) {
				if (backupDir != null && hasPostUpgradeFiles(backupDir)) {
					return backupDir;
				}
				// Unlike the first scan there is no count check, so with A and B active a folder
				// named "A" with post-upgrade work is accepted.
				for (File dir : BACKUP_DIR.listFiles()) {
					if (dir.isDirectory() && hasPostUpgradeFiles(dir)) {
						boolean missingMac = false;
						String dirName = dir.getName();
						for (String mac : dirName.split("-")) {
							if (!macs.contains(mac)) {
								missingMac = true;
							}
						}
						if (!missingMac) {
							return dir;
						}
					}
				}
			} else if (backupDir != null) {
				return backupDir;
			}
		}

		// Builds a name such as "A-B" and drops the trailing "-"; mkdirs also returns false when
		// the folder already exists, which ends in the exception as well.
		if (createIfRequired) {
			StringBuilder dirBuilder = new StringBuilder();
			for (String mac : macs) {
				dirBuilder.append(mac).append("-");
			}
			dirBuilder.setLength(dirBuilder.length() - 1);
			File dir = new File(BACKUP_DIR, dirBuilder.toString());
			if (dir.mkdirs()) {
				return dir;
			} else {
				throw new Exception("Failed to create backup directory");
			}
		}
		return null;
	}

	/**
	 * The download folder is wiped and recreated first, so files left by an earlier run never mix
	 * with this one.
	 */
	protected void download612Files() throws Exception {
		// Prepare download directory
		appendInfo("DownloadRecoveryFilesTask.clearDirectory");
		FileHelper.recursiveDeleteFile(downloadDir);
		if (!downloadDir.mkdirs()) {
			throw new Exception("Failed to create download directory");
		}

		boolean firstPass = true;
		List<TSBox> boxes = systemProperties.getActiveBoxes();
		// Progress runs on a 0..1000 scale split evenly by box and then by manifest entry: two
		// boxes give 500 each, and four files on one box advance 125 per file; integer division
		// can leave the total short of 1000.
		int perBoxProgress = 1000 / boxes.size();
		int currentProgress = 0;

		// Download files
		for (TSBox box : boxes) {
			// Get manifest
			appendInfo("DownloadRecoveryFilesTask.retrieveManifest", box.getId());
			// Each active box supplies its own manifest, parsed into download entries whose target
			// path is built from the entry and box id.
			DataEntry entry = new DataEntry("/db/platform/box[" + box.getId() + "]/filesManifest");
			getDataManager().get(entry);
			List<ManifestElement> manifests = ManifestConversion.getDownloadFileList(entry.getValue());
			for (ManifestElement manifest : manifests) {
				File targetFile = new File(downloadDir, ManifestConversion.getTargetDownloadPath(manifest, box.getId()));

				String downloadPath = "/db/System/filesManagement/box[" + box.getId() + "]/fileByIndex";
				// The manifest's file number goes in as the entry value, and mailbox entries are
				// read through mailboxByIndex while all others use fileByIndex.
				if (manifest.isMailbox()) {
					downloadPath = "/db/System/filesManagement/box[" + box.getId() + "]/mailboxByIndex";
				}

				// Only bother downloading all network files once
				if (!firstPass && manifest.isNetworkFile()) {
					continue;
				}

				if (isCanceled()) {
					appendInfo("DownloadRecoveryFilesTask.canceled");
					throw new Exception("Download canceled");
				}
				appendInfo("DownloadRecoveryFilesTask.download", manifest.getName(), targetFile);
				if (!targetFile.getParentFile().exists()) {
					targetFile.getParentFile().mkdirs();
				}

				FileTransferEntry downloadEntry = new FileTransferEntry(downloadPath, targetFile);
				downloadEntry.setValue(String.valueOf(manifest.getFileNum()));
				getDataManager().download(downloadEntry);

				currentProgress += perBoxProgress / manifests.size();
				progressUpdate(currentProgress, 1000);
			}
			// Cleared after the first box, so network files are fetched only from the first box's
			// manifest.
			firstPass = false;
		}
	}

	/**
	 * Both backup folders are recreated even when there is nothing to convert, so a missing
	 * download folder leaves them empty. Each downloaded file is mapped to its new path for the
	 * connected box, converted into backup_6_20, and config files are also validated and copied
	 * unchanged into backup_6_12. The download folder is deleted only after every file succeeds;
	 * an error or cancel leaves it for inspection or a rerun.
	 */
	protected void convert612Files() throws Exception {
		int connectedBox = systemProperties.getConnectedBox();

		// Prepare backup directory
		FileHelper.recursiveDeleteFile(backup612Dir);
		if (!backup612Dir.mkdirs()) {
			throw new Exception("Failed to create backup_6_12 directory");
		}
		FileHelper.recursiveDeleteFile(backup620Dir);
		if (!backup620Dir.mkdirs()) {
			throw new Exception("Failed to create backup_6_20 directory");
		}

		if (!downloadDir.exists()) {
			// No files to convert
			return;
		}

		// Convert and write out files to backupFiles directory
		List<File> downloadFiles = FileHelper.listFilesRecursive(downloadDir);
		int totalFiles = downloadFiles.size();
		int currentFile = 0;
		for (File downloadFile : downloadFiles) {
			// The following will modify file location if old format
			String downloadfileName = downloadFile.getName();
			String file620Name = "";
			try {
				// Files for which no new path can be computed are skipped silently and not counted
				// in progress.
				file620Name = ManifestConversion.getNewPath(downloadfileName, connectedBox);
			} catch (Exception e) {
				// Skip files that have no new path
				continue;
			}

			File file620 = new File(backup620Dir, file620Name);
			if (!file620.getParentFile().exists()) {
				file620.getParentFile().mkdirs();
			}

			// The converter is chosen from the file name alone and used through the FileConverter
			// interface.
			Object converter = ManifestConversion.getConverter(downloadfileName);
			try {
				appendInfo("ConvertRecoveryFilesTask.convert", converter.getClass().getSimpleName(), downloadFile,
						file620);
				((FileConverter) converter).convertFile(downloadFile, file620);

				// Config files are validated, and the original is also copied to the 6.12 backup
				if (FileConverter.isConfig(downloadfileName)) {
					// Validation may rewrite the converted file in place with defaulted values
					// before the original is copied.
					verifyCommandTable(file620);

					converter = new CopyConverter();
					// String.replace swaps every occurrence, e.g.
					// "BackupFiles/A-B/download/Unit1/cmdTable" becomes
					// "BackupFiles/A-B/backup_6_12/Unit1/cmdTable".
					File file612 = new File(downloadFile.getPath().replace(DOWNLOAD_DIR, BACKUP_612_DIR));
					if (!file612.getParentFile().exists()) {
						file612.getParentFile().mkdirs();
					}
					((FileConverter) converter).convertFile(downloadFile, file612);

					appendInfo("ConvertRecoveryFilesTask.convert", converter.getClass().getSimpleName(), downloadFile,
							file612);
				}
			} catch (Exception e) {
				// The failure is logged with converter and file, then rethrown, which stops the
				// loop and keeps the download folder.
				appendError("ConvertRecoveryFilesTask.convert.error", e, converter.getClass().getSimpleName(),
						downloadFile);
				throw e;
			}

			// Only converted files advance the count, so skipped files leave the final value below
			// totalFiles.
			currentFile++;
			progressUpdate(currentFile, totalFiles);

			if (isCanceled()) {
				appendInfo("ConvertRecoveryFilesTask.canceled");
				throw new Exception("Convert canceled");
			}
		}
		FileHelper.recursiveDeleteFile(downloadDir);
	}

	/**
	 * Loads the file as an offline system and runs the command-table validation; when it fails and
	 * the interceptor both found errors and reset them to defaults, the result is committed back
	 * to the same file and validation repeats. The loop ends on a clean pass; any other failure is
	 * reported and rethrown.
	 */
	public void verifyCommandTable(File file) throws Exception {
		TSSystemsManager systemManager = TSSystemsManagerImpl.getSystemsManager();
		SaveDefaultingErrorInterceptor errorInterceptor = new SaveDefaultingErrorInterceptor();

		boolean retryBackup;
		do {
			// Rebuilt from the file on each pass, so a retry validates exactly what the previous
			// pass committed.
			TSSystem offlineSystem = systemManager.createOfflineSystem(file.getAbsolutePath(), true);
			DataManager dataManager = new SystemDataManagerImpl(offlineSystem, null);

			retryBackup = false;
			try {
				// Errors are cleared per pass so a retry judges only errors from the current
				// validation.
				errorInterceptor.clearErrors();
				dataManager.addRequestErrorInterceptor(errorInterceptor);
				dataManager.execute(new CommandEntry("/db/System/validateCommandTableCommand"));
			} catch (TSDataAccessException e) {
				logger.error("Found invalid entries in the command table.", e);
				if (errorInterceptor.wasErrorFound() && errorInterceptor.setErrorsToDefaults(dataManager)) {
					CommandEntry entry = new CommandEntry("/db/System/commitToFile");
					entry.setValue(file.getAbsolutePath());
					dataManager.execute(entry);
					retryBackup = true;
				} else {
					appendError(e.getMessage());
					throw e;
				}
			} finally {
				// Detached in finally so the interceptor is not left attached whether validation
				// passes, is retried or throws.
				dataManager.removeRequestErrorInterceptor(errorInterceptor);
			}
		} while (retryBackup);
	}

	/**
	 * Covers every box, not only active ones: state is always written and the MAC only for active
	 * units. The unit's entry is cleared first so values from an earlier backup are not left
	 * behind.
	 */
	protected void backupUnitStatus() throws Exception {
		for (TSBox box : systemProperties.getAllBoxes()) {
			int boxId = box.getId();
			String basePath = String.format(BASE_UNIT_PATH, boxId);
			backup.remove(basePath);
			backup.set(basePath + "/state", String.valueOf(box.getOperState()));
			if (box.isActive()) {
				backup.set(basePath + "/mac", box.getMacAddress());
			}
		}
	}

	/**
	 * The stored value is comma-separated, so "K1,K2" becomes the list [K1, K2]; a box with no
	 * value keeps no entry after the removal.
	 */
	protected void backupAppliedKeys() throws TSDataAccessException {
		for (TSBox box : systemProperties.getActiveBoxes()) {
			int boxId = box.getId();
			String basePath = String.format(BASE_UNIT_PATH, boxId);
			backup.remove(basePath + APPLIED_KEYS);

			MessageFormat pathTemplate = new MessageFormat("/db/platform/box[{0}]/appliedKeys");
			DataEntry entry = new DataEntry(pathTemplate.format(new Object[] { boxId }));
			getDataManager().get(entry);
			if (entry.hasValue()) {
				String[] keys = entry.getValue().split(",");
				backup.setList(basePath + APPLIED_KEYS, Arrays.asList(keys));
			}
		}
	}

	/**
	 * For each active box, every feature-status entry returned for the box is parsed and those in
	 * demo-active state have their name read with the same context. The list is written only when
	 * non-empty, so units without demos keep no entry.
	 */
	protected void backupDemos() throws TSDataAccessException {
		for (TSBox box : systemProperties.getActiveBoxes()) {
			int boxId = box.getId();
			String basePath = String.format(BASE_UNIT_PATH, boxId);
			backup.remove(basePath + DEMOS);

			MessageFormat pathTemplate = new MessageFormat("/db/features/box[{0}]/featureStatus");
			DataBunch bunch = new DataBunch();
			bunch.add(new DataEntry(pathTemplate.format(new Object[] { boxId })), true);
			getDataManager().get(bunch);

			List<String> demoList = new ArrayList<String>();
			for (DataEntry entry : bunch.getEntries()) {
				TSFeatureStatus featureStatus = TSFeatureStatus.parseFeatureStatus(entry.getValue());
				if (featureStatus == TSFeatureStatus.FEATURE_DEMO_ACTIVE) {
					DataEntry nameEntry = new DataEntry("/db/features/box/featureName");
					nameEntry.setContext(entry.getContext());
					getDataManager().get(nameEntry);
					demoList.add(nameEntry.getValue());
				}
			}

			if (!demoList.isEmpty()) {
				backup.setList(basePath + DEMOS, demoList);
			}
		}
	}

	protected void backupPrompts() throws TSDataAccessException {
		DataEntry entry = new DataEntry("/db/platform/promptsManifest");
		getDataManager().get(entry);

		backup.remove(BASE_PATH + PROMPTS);
		if (entry.hasValue()) {
			// Always four slots padded with "", so "en\r\nfr" is stored as [en, fr, "", ""]; slot
			// i later maps to prompt set i + 1 in restorePrompts.
			String[] slots = new String[4];
			Arrays.fill(slots, "");
			String[] split = entry.getValue().split("\r\n");
			System.arraycopy(split, 0, slots, 0, split.length);
			backup.setList(BASE_PATH + PROMPTS, Arrays.asList(slots));
		}
	}

	/**
	 * Runs a command rather than reading a value; its response is converted to a boolean the same
	 * way as data values.
	 */
	private boolean isMixedNetwork() throws TSDataAccessException {
		CommandEntry cmdEntry = new CommandEntry("/db/platform/isMixedNetworkCommand");
		getDataManager().execute(cmdEntry);
		return DataAccessType.BOOLEAN.translateValueForModel(cmdEntry.getPath(), cmdEntry.getResponse());
	}

	private boolean isDefaultedConfig() throws TSDataAccessException {
		DataEntry entry = new DataEntry("/db/platform/isDefaultedConfig");
		getDataManager().get(entry);
		return DataAccessType.BOOLEAN.translateValueForModel(entry.getPath(), entry.getValue());
	}

	/**
	 * Skipped only when the network is mixed and the configuration is defaulted. Otherwise
	 * postUpgrade.xml is replaced by a copy of backup.xml and gains the list of every converted
	 * file under backup_6_20, as paths relative to that folder. On a mixed network a dialog
	 * decides whether files under Local are included; otherwise they always are.
	 */
	protected void createPostUpgrade() throws Exception {
		boolean isMixedNetwork = isMixedNetwork();
		if (!isMixedNetwork || !isDefaultedConfig()) {
			File backupFile = new File(backupDir.getPath(), BACKUP_XML);
			File postUpgradeFile = new File(backupDir.getPath(), POST_UPGRADE_XML);
			postUpgradeFile.delete();
			FileHelper.copyFile(backupFile, postUpgradeFile);
			postUpgrade = new XMLConfiguration(postUpgradeFile);

			List<File> recoveryFiles = FileHelper.listFilesRecursive(backup620Dir);
			List<String> postUpgradeFiles = new ArrayList<String>();

			GenericConfimationDialog mixedDialog = new GenericConfimationDialog("WARNING",
					"AbstractSystemBackupTask.mixedSystem.message", 350, new Object[0]) {

				@Override
				protected String getFinishCommandId() {
					return "Button_Keep_Existing_Config";
				}

				@Override
				protected String getCancelCommandId() {
					return "Button_Use_Added_Config";
				}

			};

			// Short-circuit means the dialog is shown only on a mixed network.
			boolean includeLocalFiles = !isMixedNetwork || mixedDialog.showAndGetResponse();
			for (File file : recoveryFiles) {
				String path = file.getPath();
				// With backup620Dir "B\backup_6_20" the file "B\backup_6_20\Local\x.cfg" becomes
				// "\Local\x.cfg" and then "/Local/x.cfg", so stored paths always use forward
				// slashes.
				path = path.replace(backup620Dir.getPath(), "");
				path = path.replaceAll("\\\\", "/");

				if (!includeLocalFiles && isLocalFile(path)) {
					continue;
				}

				postUpgradeFiles.add(path);
			}

			postUpgrade.setList(BASE_PATH + POST_UPGRADE_FILES, postUpgradeFiles);
		}
	}

	private boolean isLocalFile(String path) {
		// Accepts both the slash-prefixed form produced by createPostUpgrade and a bare relative
		// form.
		return path.startsWith("Local") || path.startsWith("/Local");
	}

	/**
	 * The cached properties are dropped and reloaded so the check sees live state, and the
	 * refreshed field is what later restore calls iterate. Only units recorded IN_SERVICE in the
	 * backup must still be IN_SERVICE; units saved in other states are ignored.
	 */
	protected boolean areAllUnitsConnected() throws TSDataAccessException {
		// Reload props
		TSPropertiesLoader.clearCachedSystemProperties();
		systemProperties = TSPropertiesLoader.getSystemProperties(communicationManager);
		for (TSBox box : systemProperties.getAllBoxes()) {
			int boxId = box.getId();
			String basePath = String.format(BASE_UNIT_PATH, boxId);
			BoxOperState backupState = BoxOperState.valueOf(backup.get(basePath + "/state"));
			BoxOperState currentState = box.getOperState();
			if (backupState == BoxOperState.IN_SERVICE && backupState != currentState) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Every saved key of each active box is sent as an activation command, and failures are
	 * collected per box instead of stopping the loop. In post-upgrade mode the entry is then
	 * removed when all succeeded or replaced by the failed keys, so a rerun retries only those;
	 * otherwise the backup is left unchanged.
	 */
	protected void restoreAppliedKeys(boolean postUpgradeRestore) throws TSDataAccessException {
		XMLConfiguration backupConfig;
		if (postUpgradeRestore) {
			backupConfig = postUpgrade;
		} else {
			backupConfig = backup;
		}

		for (TSBox box : systemProperties.getActiveBoxes()) {
			int boxId = box.getId();
			String basePath = String.format(BASE_UNIT_PATH, boxId);

			List<String> keys = backupConfig.getList(basePath + APPLIED_KEYS);
			List<String> failed = new ArrayList<String>();
			MessageFormat activateTemplate = new MessageFormat("/db/features/box[{0}]/activateFeatureCommand");
			MessageFormat activateKeyTemplate = new MessageFormat("ACTIVATE_KEY{0}");
			for (String key : keys) {
				try {
					CommandEntry entry = new CommandEntry(activateTemplate.format(new Object[] { boxId }));
					// A key "K1" is sent as the value "ACTIVATE_KEYK1" to the box's activation
					// command path.
					entry.setValue(activateKeyTemplate.format(new Object[] { key }));
					getDataManager().execute(entry);
				} catch (Exception e) {
					failed.add(key);
				}
			}

			if (postUpgradeRestore) {
				if (failed.isEmpty()) {
					backupConfig.remove(basePath + APPLIED_KEYS);
				} else {
					backupConfig.setList(basePath + APPLIED_KEYS, failed);
				}
			}
		}
	}

	/**
	 * Reads the resource key of every installed feature on the box and, for each saved demo,
	 * enables every feature whose key equals it. A demo with no matching feature is neither
	 * enabled nor counted as failed; failures are pruned in post-upgrade mode as for applied keys.
	 */
	protected void restoreDemos(boolean postUpgradeRestore) throws TSDataAccessException {
		XMLConfiguration backupConfig;
		if (postUpgradeRestore) {
			backupConfig = postUpgrade;
		} else {
			backupConfig = backup;
		}

		for (TSBox box : systemProperties.getActiveBoxes()) {
			int boxId = box.getId();
			String basePath = String.format(BASE_UNIT_PATH, boxId);

			List<String> demos = backupConfig.getList(basePath + DEMOS);
			if (demos.isEmpty()) {
				continue;
			}

			// Get all currently installed features, compare responses to demos
			MessageFormat pathTemplate = new MessageFormat("/db/feature/box[{0}]/*/resourceKey");
			DataBunch bunch = new DataBunch();
			bunch.add(new DataEntry(pathTemplate.format(new Object[] { boxId })), true);
			getDataManager().get(bunch);

			List<String> failed = new ArrayList<String>();
			for (String demo : demos) {
				for (DataEntry entry : bunch.getEntries()) {
					try {
						if (entry.getValue().equals(demo)) {
							String path = entry.getPath();
							// E.g. "/db/feature/box[1]/X/resourceKey" becomes
							// "/db/feature/box[1]/X/enableDemoCommand".
							path = path.replace("resourceKey", "enableDemoCommand");
							getDataManager().execute(new CommandEntry(path));
						}
					} catch (Exception e) {
						failed.add(demo);
					}
				}
			}

			if (postUpgradeRestore) {
				if (failed.isEmpty()) {
					backupConfig.remove(basePath + DEMOS);
				} else {
					backupConfig.setList(basePath + DEMOS, failed);
				}
			}
		}
	}

	/**
	 * Saved locales are compared slot by slot with the unit's current prompts manifest and only
	 * changed, non-empty slots are uploaded. With saved [en, fr, "", ""] and current [en], only
	 * slot 2 (fr) is sent. The post-upgrade entry is removed only after the upload call returns
	 * without throwing.
	 */
	protected void restorePrompts(boolean postUpgradeRestore) throws Exception {
		XMLConfiguration backupConfig;
		if (postUpgradeRestore) {
			backupConfig = postUpgrade;
		} else {
			backupConfig = backup;
		}

		List<String> backupPrompts = backupConfig.getList(BASE_PATH + PROMPTS);
		if (!backupPrompts.isEmpty()) {
			DataEntry entry = new DataEntry("/db/platform/promptsManifest");
			getDataManager().get(entry);
			List<String> currentPrompts = new ArrayList<String>();
			if (entry.hasValue()) {
				// Surrounding whitespace is trimmed before splitting, so the lines line up with
				// the slots stored by backupPrompts.
				currentPrompts = Arrays.asList(entry.getValue().trim().split("\r\n"));
			} else {
				currentPrompts = new ArrayList<String>();
			}

			// Compare and only restore locale if different
			FileTransferBunch bunch = new FileTransferBunch();
			for (int i = 0; i < backupPrompts.size(); i++) {
				String current = "";
				if (currentPrompts.size() > i) {
					current = currentPrompts.get(i);
				}
				String backup = backupPrompts.get(i);
				if (backup.length() > 0 && !backup.equals(current)) {
					Prompts prompts = FirmwareUpgradeHelper.getPromptsFromLocale(backup);
					bunch.add(FirmwareUpgradeHelper.getFileTransferEntry(prompts, i + 1));
				}
			}
			// The monitor is attached only for this upload and detached in finally, leaving the
			// shared monitor free for other bunches.
			bunch.addMonitor(transferMonitor);
			try {
				getDataManager().upload(bunch);
			} finally {
				bunch.removeMonitor(transferMonitor);
			}
			if (postUpgradeRestore) {
				backupConfig.remove(BASE_PATH + PROMPTS);
			}
		}
	}

	private AbstractSystemBackupTask thisTask = this;

	/**
	 * Forwards the clone task's messages and added tasks into this task; its status and progress
	 * callbacks are ignored so they do not override the upload progress.
	 */
	private TaskListener relayTaskListener = new TaskListener() {

		@Override
		public void statusChange(TaskStatus status, Task task) {
		}

		@Override
		public void progressUpdate(long current, long total) {
		}

		@Override
		public void insertTask(Task newTask) {
			thisTask.insertTask(newTask);
		}

		@Override
		public void appendTask(Task newTask) {
			thisTask.appendTask(newTask);
		}

		@Override
		public void appendInfo(String message) {
			thisTask.appendInfo(message);
		}

		@Override
		public void appendWarning(String message) {
			thisTask.appendWarning(message);
		}

		@Override
		public void appendError(String message) {
			thisTask.appendError(message);
		}

	};

	/**
	 * Files are sorted by upload priority, opened from backup_6_20 and uploaded one at a time;
	 * those under /Local/ are also queued for cloning and processed right after their upload.
	 * Uploaded or skipped files are dropped from the list; whatever remains is written back and an
	 * exception is thrown so post-upgrade work stays pending.
	 */
	protected void restorePostUpgradeFiles() throws Exception {
		List<String> postUpgradeFiles = postUpgrade.getList(BASE_PATH + POST_UPGRADE_FILES);
		Collections.sort(postUpgradeFiles, new RecoveryFileUploadOrder());

		FileTransferBunch bunch = new FileTransferBunch();

		for (String postUpgradeFile : postUpgradeFiles) {
			File file = new File(backup620Dir, postUpgradeFile);
			// All streams are opened before any upload, so a missing file throws before anything
			// is sent.
			RecoveryFileTransferEntry entry = new RecoveryFileTransferEntry(postUpgradeFile, new FileInputStream(file));
			bunch.add(entry);
		}

		CloneTask cloneTask = new CloneTask(communicationManager);

		// Upload post upgrade files
		bunch.addMonitor(transferMonitor);
		cloneTask.addTaskListener(relayTaskListener);

		boolean skipAll = false;

		for (FileTransferEntry entry : bunch.getEntries()) {
			boolean removeFromList = true;
			try {
				if (entry instanceof RecoveryFileTransferEntry) {
					((RecoveryFileTransferEntry) entry).setSkipAll(skipAll);
				}

				if (doesFileRequireClone(entry.getRemotePath())) {
					cloneTask.addCloningEntry(entry);
				}

				getDataManager().upload(entry);

				if (cloneTask.hasCloningEntries()) {
					// Leaving here skips the removal below, so this file and all later ones stay
					// listed and the method ends by throwing.
					if (cloneTask.asyncProcess() != TaskStatus.DONE) {
						break;
					}
				}
			} catch (Exception e) {
				// Defaults to removing the file only if Skip All was already in force; Skip and
				// Skip All remove it, while Cancel keeps it and stops the loop.
				removeFromList = skipAll;
				if (entry instanceof RecoveryFileTransferEntry) {
					RecoveryFileTransferEntry rentry = (RecoveryFileTransferEntry) entry;
					// The skip flags are tested before isCanceled because canceled is set whenever
					// the dialog was not confirmed.
					if (rentry.isSkipAll()) {
						skipAll = true;
						removeFromList = true;
					} else if (((RecoveryFileTransferEntry) entry).isSkip()) {
						removeFromList = true;
					} else if (((RecoveryFileTransferEntry) entry).isCanceled()) {
						removeFromList = false;
						break;
					}
				}
			}

			if (removeFromList) {
				postUpgradeFiles.remove(entry.getRemotePath());
			}
		}

		bunch.removeMonitor(transferMonitor);
		cloneTask.removeTaskListener(relayTaskListener);

		// An empty list removes the key; otherwise the leftovers are saved for the next attempt
		// before the exception is raised.
		if (postUpgradeFiles.isEmpty()) {
			postUpgrade.remove(BASE_PATH + POST_UPGRADE_FILES);
		} else {
			postUpgrade.setList(BASE_PATH + POST_UPGRADE_FILES, postUpgradeFiles);
			throw new Exception("Failed to apply all post upgrade files");
		}
	}

	/**
	 * FTP upload entry whose retry decision comes from an error dialog offering Retry, Skip, Skip
	 * All and Cancel; the resulting flags are read by restorePostUpgradeFiles after a failure.
	 */
	private class RecoveryFileTransferEntry extends FtpFileTransferEntry {

		boolean skip = false;

		boolean skipAll = false;

		private boolean canceled = false;

		public RecoveryFileTransferEntry(String path, InputStream inputStream) {
			super(path, inputStream);
		}

		@Override
		public boolean shouldRetry() {

			if (skipAll) {
				return false;
			}

			GenericConfimationDialog retryDialog = new GenericConfimationDialog("ERROR",
					"UploadRecoveryFilesTask.upload.retry", getRemotePath()) {
				private ActionCommand skipCommand = new ActionCommand("Button_Skip") {
					@Override
					protected void doExecuteCommand() {
						skip = true;
						dispose();
					}
				};
				private ActionCommand skipAllCommand = new ActionCommand("Button_SkipAll") {
					@Override
					protected void doExecuteCommand() {
						skipAll = true;
						dispose();
					}
				};

				@Override
				protected Object[] getCommandGroupMembers() {
					// Button order is Retry (the finish command), Skip, Skip All, then Cancel.
					return new AbstractCommand[] { getFinishCommand(), skipCommand, skipAllCommand, getCancelCommand() };
				}
			};
			retryDialog.setConfirmId("Button_Retry");
			retryDialog.setCancelCommandId("Button_Cancel");
			AWTEventThreadHelper.showDialog(retryDialog);

			// Confirming means Retry; any other way of closing stops retries and marks the entry
			// canceled.
			canceled = !retryDialog.isConfirmed();
			return retryDialog.isConfirmed();
		}

		public boolean isSkip() {
			return skip;
		}

		public void setSkipAll(boolean skipAll) {
			this.skipAll = skipAll;
		}

		public boolean isSkipAll() {
			return skipAll;
		}

		public boolean isCanceled() {
			return canceled;
		}
	}

	/**
	 * Deletes postUpgrade.xml and rebinds the field to that path so later writes do not reuse the
	 * old entries.
	 */
	protected void postUpgradeComplete() {
		File postUpgradeFile = new File(backupDir.getPath(), POST_UPGRADE_XML);
		postUpgradeFile.delete();
		postUpgrade = new XMLConfiguration(postUpgradeFile);
	}

	/**
	 * A folder has pending post-upgrade work when its postUpgrade.xml holds configuration.
	 */
	private static boolean hasPostUpgradeFiles(File backupDir) {
		return new XMLConfiguration(new File(backupDir, POST_UPGRADE_XML)).hasConfiguration();
	}

	/**
	 * Static so it can run before any task is initialized; it never creates a folder, and any
	 * exception is logged and treated as nothing to do.
	 */
	public static boolean isPostUpgradeRequired(CommunicationManager communicationManager) {
		try {
			TSProperties systemProperties = TSPropertiesLoader.getSystemProperties(communicationManager);
			File backupDir = getBackupDirectory(systemProperties, false, true);
			if (backupDir == null) {
				return false;
			} else if (!backupDir.exists()) {
				return false;
			}
		} catch (Exception e) {
			logger.error("Failed to check if post upgrade actions required", e);
			return false;
		}
		return true;
	}

	protected boolean isBackupAvailable() {
		return backupDir != null;
	}

	protected void removeBackup() {
		// Removes the whole backup folder, including both XML files and the converted file trees.
		FileHelper.recursiveDeleteFile(backupDir);
	}

	@Override
	public void progressUpdate(long current, long total) {
		// Both conversion progress and the transfer monitor's per-file byte counts report through
		// this method.
		super.progressUpdate(current, total);
	}

	private AbstractSystemBackupTask task = this;

	/**
	 * Shared by restorePrompts and restorePostUpgradeFiles; start and fail messages name the
	 * remote path when present, else the local one, and progress restarts for each file.
	 */
	private FileTransferMonitor transferMonitor = new FileTransferMonitor() {

		@Override
		public void done(FileTransferEntry entry) {
		}

		@Override
		public void fail(FileTransferEntry entry) {
			if (entry.hasRemotePath()) {
				appendError("UploadRecoveryFilesTask.upload.error", entry.getRemotePath());
			} else {
				appendError("UploadRecoveryFilesTask.upload.error", entry.getPath());
			}
		}

		@Override
		public void progressUpdate(FileTransferEntry entry, long current, long total) {
			task.progressUpdate(current, total);
		}

		@Override
		public void start(FileTransferEntry entry) {
			if (entry.hasRemotePath()) {
				appendInfo("UploadRecoveryFilesTask.upload", entry.getRemotePath());
			} else {
				appendInfo("UploadRecoveryFilesTask.upload", entry.getPath());
			}
		}

		@Override
		public void cloned(FileTransferEntry entry) {
		}

	};

	private boolean doesFileRequireClone(String file) {
		// Only the slash-prefixed form counts here, matching the paths stored by
		// createPostUpgrade.
		return file.startsWith("/Local/");
	}

	/**
	 * Orders upload paths by the index of the first pattern each fully matches, putting unmatched
	 * paths in the CAPI group and wav files before xml files of the same message.
	 */
	public static class RecoveryFileUploadOrder implements Comparator<String> {
		private final String VM_WAV_SUFFIX = "wav";
		private final String VM_XML_SUFFIX = "xml";

		/**
		 * String.matches needs a whole-string match: "/Unit1/cmdTable" ranks 0 and
		 * "/Unit1/MAIN/cfg" ranks 2, while "/Unit10/MAIN/cfg" matches none because [0-9] is a
		 * single digit.
		 */
		private final String[] FILE_ORDER = { ".*/cmdTable", "/Local/.*", "/Unit[0-9]/MAIN/.*",
				"/Unit[0-9]/CAPI/[^/]*", "/Unit[0-9]/CAPI/MB_[0-9]*/[^/]*", "/Unit[0-9]/CAPI/MB_[0-9]*/\\w*/.*\\.(wav|xml)" };

		private final int EXTRA_FILES_MATCH_INDEX = 3;
		private final int VM_MATCH_INDEX = FILE_ORDER.length - 1;

		@Override
		public int compare(String file1, String file2) {
			// Put common file types in a priority
			// 1. cmdTables
			// 2. Anything in Local
			// 3. Anything in MAIN directory
			// 4. Files directly in CAPI and anything not covered otherwise
			// 5. Files directly in a mailbox directory
			// 6. Mailbox messages (wav/xml)
			int matchIndex1 = -1;
			int matchIndex2 = -1;
			// Both paths are ranked in one pass, and the -1 checks keep each path's first match.
			for (int index = 0; index < FILE_ORDER.length; index++) {
				String regex = FILE_ORDER[index];
				// Priority is defined by which ever regex first matches
				if (matchIndex1 == -1 && file1.matches(regex)) {
					matchIndex1 = index;
				}
				if (matchIndex2 == -1 && file2.matches(regex)) {
					matchIndex2 = index;
				}
			}
			// If there are no matches assign to EXTRA_FILES_MATCH_INDEX, all other priorities are explicitly defined
			// above
			if (matchIndex1 == -1) {
				matchIndex1 = EXTRA_FILES_MATCH_INDEX;
			}
			if (matchIndex2 == -1) {
				matchIndex2 = EXTRA_FILES_MATCH_INDEX;
			}

			// If both files in the VM group need to be sorted so that the xml file is behind the wav file
			if (matchIndex1 == VM_MATCH_INDEX && matchIndex2 == VM_MATCH_INDEX) {
				int lastSlash1 = file1.lastIndexOf('.');
				int lastSlash2 = file2.lastIndexOf('.');

				String prefix1 = file1.substring(0, lastSlash1);
				String prefix2 = file2.substring(0, lastSlash2);
				// Files must be interchangeable extension wise, ex, xx.wav and xx.xml
				if (prefix1.equals(prefix2)) {
					String suffix1 = file1.substring(lastSlash1).toLowerCase();
					String suffix2 = file2.substring(lastSlash2).toLowerCase();
					boolean is1XMLFile = suffix1.endsWith(VM_XML_SUFFIX);
					boolean is2XMLFile = suffix2.endsWith(VM_XML_SUFFIX);
					boolean is1WAVFile = suffix1.endsWith(VM_WAV_SUFFIX);
					boolean is2WAVFile = suffix2.endsWith(VM_WAV_SUFFIX);

					// If there is an xml and a wav file, make the xml behind the wav in priority (larger int value)
					if (is1XMLFile && is2WAVFile) {
						return 1;
					} else if (is2XMLFile && is1WAVFile) {
						return -1;
					} else {
						// Files are the same file type, order alphabetically
						return file1.compareTo(file2);
					}
				} else {
					// Different message names fall back to plain String order, so ".../m1.xml"
					// still precedes ".../m2.wav".
					return file1.compareTo(file2);
				}
			} else if (matchIndex1 == matchIndex2) {
				// Files are the same type, order alphabetically
				return file1.compareTo(file2);
			} else {
				// Different groups order by their pattern index alone, so a cmdTable (0) always
				// precedes anything under Local (1).
				return matchIndex1 < matchIndex2 ? -1 : 1;
			}
		}

	}

}
