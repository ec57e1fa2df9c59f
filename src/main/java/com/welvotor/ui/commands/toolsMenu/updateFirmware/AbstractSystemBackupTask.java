/*
 * Backs up and restores system recovery data around a firmware upgrade. getBackupDirectory finds
 * or creates a folder under BackupFiles whose name is the active boxes' MAC addresses joined by
 * "-". download612Files fetches each box's manifest files, and convert612Files rewrites them into
 * the backup_6_20 layout. The backupX methods record unit state, applied keys, demos and prompts
 * in the backup configuration, and createPostUpgrade copies backup.xml into postUpgrade.xml along
 * with the list of converted files. The restoreX methods read either configuration; in
 * post-upgrade mode they remove the entries that succeeded, so what is left lists the unfinished
 * work. initialize must run first, because every other instance method uses the fields it sets.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import LanmeRex.InputFileTypes.CopyConverter;
import LanmeRex.InputFileTypes.FileConverter;
import LanmeRex.InputFileTypes.ManifestConversion;
import LanmeRex.Utilities.ManifestElement;

import com.welvotor.comm.api.TSSystem;
import com.welvotor.comm.api.TSSystemsManager;
import com.welvotor.comm.api.TSSystemsManagerImpl;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.FileTransferMonitor;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.data.impl.FileTransferBunch;
import com.welvotor.data.impl.FileTransferEntry;
import com.welvotor.data.impl.FtpFileTransferEntry;
import com.welvotor.data.impl.SaveDefaultingErrorInterceptor;
import com.welvotor.data.impl.SystemDataManagerImpl;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.ui.dialog.GenericConfimationDialog;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.TaskListener;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.FileHelper;
import com.welvotor.phoenix.util.XMLConfiguration;
import com.welvotor.util.firmware.FirmwareUpgradeHelper;
import com.welvotor.util.tfl.Prompts;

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

/**
 * Being abstract, it is used through subclasses, which call its protected steps after initialize.
 * Upload progress and messages from nested clone tasks are routed back to this task through
 * transferMonitor and relayTaskListener.
 */
public abstract class AbstractSystemBackupTask extends Task {

	protected static Logger logger = Logger
			.getLogger(AbstractSystemBackupTask.class);
	/**
	 * Relative to the working directory. Each child folder belongs to one set of boxes and is
	 * named by their MACs, for example "A-B".
	 */
	public static File BACKUP_DIR = new File("BackupFiles");
	private static final String BACKUP_XML = "backup.xml";
	private static final String POST_UPGRADE_XML = "postUpgrade.xml";
	private static final String DOWNLOAD_DIR = "download";
	private static final String BACKUP_612_DIR = "backup_6_12";
	private static final String BACKUP_620_DIR = "backup_6_20";
	private static final String BASE_PATH = "/system";
	/**
	 * Formatted with a box id, so box 2 gives "/system/unit2", under which state, mac, appliedKeys
	 * and demos are stored.
	 */
	private static final String BASE_UNIT_PATH = BASE_PATH + "/unit%s";
	private static final String APPLIED_KEYS = "/appliedKeys";
	private static final String DEMOS = "/demos";
	private static final String PROMPTS = "/prompts";
	private static final String POST_UPGRADE_FILES = "/postUpgradeFiles";

	private CommunicationManager communicationManager;
	private ConfigurationDb db;

	/**
	 * Left null by initialize when no folder matched and creation was not requested;
	 * isBackupAvailable reports this.
	 */
	private File backupDir;

	private XMLConfiguration backup;
	private XMLConfiguration postUpgrade;

	private File downloadDir;
	private File backup612Dir;
	private File backup620Dir;

	/**
	 * Must be called before calling other methods in this Task
	 * 
	 * @param communicationManager
	 * @param createIfRequired
	 * @throws Exception
	 */
	public void initialize(CommunicationManager communicationManager,
			boolean createIfRequired, boolean requiresPostUpgradeFile)
			throws Exception {

		// Stored first because getDataManager, and so every later data call, reads it.
		this.communicationManager = communicationManager;

		appendInfo("DownloadRecoveryFilesTask.retrieveSysProps");

		db = communicationManager.getDataManager().getDb();

		// The two configurations and three subfolders created next all sit inside this folder:
		// download holds raw per-box downloads, backup_6_12 holds copies of original config files,
		// and backup_6_20 holds converted files.
		backupDir = getBackupDirectory(db, createIfRequired,
				requiresPostUpgradeFile);

		backup = new XMLConfiguration(new File(backupDir, BACKUP_XML));

		postUpgrade = new XMLConfiguration(new File(backupDir, POST_UPGRADE_XML));

		downloadDir = new File(backupDir, DOWNLOAD_DIR);

		backup612Dir = new File(backupDir, BACKUP_612_DIR);

		backup620Dir = new File(backupDir, BACKUP_620_DIR);
	}

	/**
	 * Returns a list of all mac addresses of the boxes connected to the system
	 * 
	 * @param db
	 * @return
	 * @throws TSDataAccessException
	 */
	private static List<String> getConnectedMACs(ConfigurationDb db)
			throws TSDataAccessException {
		// Only active boxes count, and db.getBox() order decides the order of the name of a newly
		// created backup folder.
		List<String> macs = new ArrayList<String>();
		// Create list of currently connected devices MAC addresses
		for (Box box : db.getBox()) {
			if (box.isActive()) {
				macs.add(box.getMacAddress());
			}
		}
		return macs;
	}

	public DataManager getDataManager() {
		return communicationManager.getDataManager();
	}

	/**
	 * Gets the Directory that the recovery files are backed up to. If a backup
	 * already exists that is associated with the current system returns
	 * corresponding backup directory. If none are found, creates a directory
	 * associated with the currently connected boxes.
	 * 
	 * @param db
	 * @param createIfRequired
	 * @return
	 * @throws Exception
	 */
	public static File getBackupDirectory(ConfigurationDb db,
			boolean createIfRequired, boolean requiresPostUpgradeFile)
			throws Exception {
		// Matching ignores order: with active MACs A and B, a folder "B-A" matches, but "A" or
		// "A-B-C" does not.
		List<String> macs = getConnectedMACs(db);

		if (BACKUP_DIR.exists()) {
			File backupDir = null;
			// Check if any of the backup directories correspond to any of the
			// currently connected boxes
			for (File dir : BACKUP_DIR.listFiles()) {
				// The first match in listFiles order wins. It needs the same number of parts as
				// active MACs, and every part must be an active MAC.
				if (dir.isDirectory()) {
					boolean containsAllMacs = true;
					String dirName = dir.getName();
					String[] dirMacs = dirName.split("-");
					// Check if the number of mac addresses match
					if (dirMacs.length != macs.size()) {
						continue;
					}
					// Check if the current macs list contains all the macs for
					// the dir
					for (String mac : dirMacs) {
						if (!macs.contains(mac)) {
							containsAllMacs = false;
						}
					}

					if (!containsAllMacs) {
						continue;
					}

					// At this point we have found a valid backup directory
					backupDir = dir;
					break;
				}
			}

			// Here an exact match counts only if its postUpgrade.xml has content. The fallback
			// also accepts a folder that names fewer MACs than are now active (for example "A"
			// while A and B are active), as long as every MAC it names is active.
			if (requiresPostUpgradeFile) {
				if (backupDir != null && hasPostUpgradeFiles(backupDir)) {
					return backupDir;
				} else {
					// Check for any old back directories that still needs
					// to finish post upgrade actions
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
				}
			} else {
				if (backupDir != null) {
					return backupDir;
				}
			}

		}

		// Reached when nothing suitable exists. The MACs are joined with "-", and the trailing
		// dash is trimmed, so A,B gives "A-B".
		if (createIfRequired) {
			// create backup directory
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
		} else {
			// Null tells callers such as isPostUpgradeRequired that no backup applies.
			return null;
		}
	}

	/**
	 * Downloads all files related to the directory
	 * 
	 * @throws Exception
	 */
	protected void download612Files() throws Exception {

		appendInfo("DownloadRecoveryFilesTask.clearDirectory");
		// Previous downloads are cleared so that only files from this run are converted
		// afterwards.
		FileHelper.recursiveDeleteFile(downloadDir);
		if (!downloadDir.mkdirs()) {
			throw new Exception("Failed to create download directory");
		}

		// Run for each box to get all network files, then run for each box for
		// only local files
		boolean firstPass = true;
		List<Box> boxes = db.getBox();
		// Progress is on a 1000 scale, with each box's share split evenly over its manifest
		// entries using integer division. For example, 3 boxes and 7 files give 333 / 7 = 47 per
		// downloaded file. Skipped network files add nothing.
		int perBoxProgress = 1000 / boxes.size();
		int currentProgress = 0;
		for (Box box : boxes) {

			if (!box.isActive()) {
				continue;
			}

			appendInfo("DownloadRecoveryFilesTask.retrieveManifest",
					box.getBoxId());
			// The manifest text is read from the box's filesManifest entry and parsed into the
			// list of files to fetch.
			DataEntry entry = new DataEntry("/db/platform/box["
					+ box.getBoxId() + "]/filesManifest");
			getDataManager().get(entry);

			List<ManifestElement> manifests = ManifestConversion
					.getDownloadFileList(entry.getValue());

			for (ManifestElement manifest : manifests) {

				File targetFile = new File(downloadDir,
						ManifestConversion.getTargetDownloadPath(manifest,
								box.getBoxId()));

				String downloadPath = "/db/System/filesManagement/box["
						+ box.getBoxId() + "]/fileByIndex";
				// Mailbox entries are fetched through a different index path than ordinary files.
				if (manifest.isMailbox()) {
					downloadPath = "/db/System/filesManagement/box["
							+ box.getBoxId() + "]/mailboxByIndex";
				}

				if (!firstPass && manifest.isNetworkFile()) {
					continue;
				}

				// Checked before each download. Throwing leaves the partial download folder in
				// place; the next run clears it.
				if (isCanceled()) {
					appendInfo("DownloadRecoveryFilesTask.canceled");
					throw new Exception("Download canceled");
				}

				// Download file
				appendInfo("DownloadRecoveryFilesTask.download",
						manifest.getName(), targetFile);

				if (!targetFile.getParentFile().exists()) {
					targetFile.getParentFile().mkdirs();
				}

				FileTransferEntry downloadEntry = new FileTransferEntry(
						downloadPath, targetFile);
				// The manifest's file number, sent as the entry value, selects which file the
				// index path returns.
				downloadEntry.setValue(String.valueOf(manifest.getFileNum()));
				getDataManager().download(downloadEntry);

				currentProgress += perBoxProgress / manifests.size();
				progressUpdate(currentProgress, 1000);
			}
			firstPass = false;
		}
	}

	protected void convert612Files() throws Exception {
		// The connected box id lets getNewPath map each downloaded name to its 6.20 location.
		int connectedBox = db.getSystem().getConnectedBox().getBoxId();

		// Create new directory for files
		FileHelper.recursiveDeleteFile(backup612Dir);

		if (!backup612Dir.mkdirs()) {
			throw new Exception("Failed to create backup_6_12 directory");
		}

		// Create new directory for files
		FileHelper.recursiveDeleteFile(backup620Dir);

		if (!backup620Dir.mkdirs()) {
			throw new Exception("Failed to create backup_6_20 directory");
		}

		// Returning here leaves both new folders empty, so createPostUpgrade would list no
		// recovery files.
		if (!downloadDir.exists()) {
			// No files to convert
			return;
		}

		List<File> downloadFiles = FileHelper.listFilesRecursive(downloadDir);
		int totalFiles = downloadFiles.size();
		int currentFile = 0;

		for (File downloadFile : downloadFiles) {
			String downloadfileName = downloadFile.getName();
			String file620Name = "";
			try {
				// Unrecognised names are skipped without advancing currentFile, so progress can
				// end below totalFiles.
				file620Name = ManifestConversion.getNewPath(downloadfileName,
						connectedBox);
			} catch (Exception e) {
				// We have a file that isn't recognized. Just skip copying this
				// file over
				continue;
			}

			File file620 = new File(backup620Dir, file620Name);
			if (!file620.getParentFile().exists()) {
				file620.getParentFile().mkdirs();
			}

			// 6.12 files will always select first converter that matches
			FileConverter converter = ManifestConversion
					.getConverter(downloadfileName);

			try {
				// Create 6.20 file
				appendInfo("ConvertRecoveryFilesTask.convert", converter
						.getClass().getSimpleName(), downloadFile, file620);

				converter.convertFile(downloadFile, file620);

				// Config files are also validated and repaired by verifyCommandTable. An
				// unconverted copy is then written into backup_6_12 by substituting the folder
				// name in the download path.
				if (FileConverter.isConfig(downloadfileName)) {
					// Validate converted config file
					verifyCommandTable(file620);

					converter = new CopyConverter();
					// Create copy of 6.12 config file for easy access
					File file612 = new File(downloadFile.getPath().replace(
							DOWNLOAD_DIR, BACKUP_612_DIR));
					if (!file612.getParentFile().exists()) {
						file612.getParentFile().mkdirs();
					}

					converter.convertFile(downloadFile, file612);

					appendInfo("ConvertRecoveryFilesTask.convert", converter
							.getClass().getSimpleName(), downloadFile, file612);
				}
			} catch (Exception e) {
				// Any conversion failure is reported and rethrown, aborting the whole run; the
				// download folder survives because it is deleted only at the end.
				appendError("ConvertRecoveryFilesTask.convert.error", e,
						new Object[] { converter.getClass().getSimpleName(),
								downloadFile });
				throw e;
			}

			currentFile += 1;

			progressUpdate(currentFile, totalFiles);

			// Cancellation is checked after each file, so the file in progress is always completed
			// first.
			if (isCanceled()) {
				appendInfo("ConvertRecoveryFilesTask.canceled");
				throw new Exception("Convert canceled");
			}
		}

		// Remove download directory to save space
		FileHelper.recursiveDeleteFile(downloadDir);
	}

	public void verifyCommandTable(File file) throws Exception {
		// The loop loads the file as an offline system and runs the command table validation. If
		// the interceptor captured the errors and could reset them to defaults, the defaulted
		// table is committed back to the same file and validation repeats on a fresh offline
		// system. Otherwise the error is reported and rethrown.
		TSSystemsManager systemManager = TSSystemsManagerImpl
				.getSystemsManager();

		SaveDefaultingErrorInterceptor errorInterceptor = new SaveDefaultingErrorInterceptor();

		boolean retryBackup;
		do {
			TSSystem offlineSystem = systemManager.createOfflineSystem(
					file.getAbsolutePath(), true);
			DataManager dataManager = new SystemDataManagerImpl(offlineSystem,
					null);
			// Reset on each pass, so a clean validation ends the loop.
			retryBackup = false;
			try {
				errorInterceptor.clearErrors();
				dataManager.addRequestErrorInterceptor(errorInterceptor);
				dataManager.execute(new CommandEntry(
						"/db/System/validateCommandTableCommand"));
			} catch (TSDataAccessException e) {
				logger.error("Found invalid entries in the command table.", e);
				if (errorInterceptor.wasErrorFound()) {
					if (errorInterceptor.setErrorsToDefaults(dataManager)) {
						CommandEntry entry = new CommandEntry(
								"/db/System/commitToFile");
						entry.setValue(file.getAbsolutePath());
						dataManager.execute(entry);
						retryBackup = true;
						// In a do-while, continue jumps to the condition, which is now true, so
						// validation reruns; the finally block still detaches the interceptor
						// first.
						continue;
					}
				}
				appendError(e.getMessage());
				throw e;
			} finally {
				dataManager.removeRequestErrorInterceptor(errorInterceptor);
			}
		} while (retryBackup);
	}

	protected void backupUnitStatus() throws Exception {
		// Every box is included, not only active ones, so areAllUnitsConnected can compare each
		// unit's saved state later.
		for (Box box : db.getBox()) {
			int boxId = box.getBoxId();

			String basePath = String.format(BASE_UNIT_PATH, boxId);

			// The unit's whole section is removed first so that values from an older backup, such
			// as a MAC, do not linger.
			backup.remove(basePath);

			backup.set(basePath + "/state", String.valueOf(box.getOperState()));

			if (box.isActive()) {
				backup.set(basePath + "/mac", box.getMacAddress());
			}

		}
	}

	protected void backupAppliedKeys() throws TSDataAccessException {
		for (Box box : db.getBox()) {
			if (!box.isActive()) {
				continue;
			}

			int boxId = box.getBoxId();

			String basePath = String.format(BASE_UNIT_PATH, boxId);

			// Cleared first; if the box reports no value, the section simply stays absent.
			backup.remove(basePath + APPLIED_KEYS);

			MessageFormat pathTemplate = new MessageFormat(
					"/db/platform/box[{0}]/appliedKeys");
			DataEntry entry = new DataEntry(pathTemplate.format(new Object[] { boxId }));

			getDataManager().get(entry);

			if (entry.hasValue()) {
				// The stored value is comma separated, so "K1,K2" is saved as the list [K1, K2].
				String[] keys = entry.getValue().split(",");

				backup.setList(basePath + APPLIED_KEYS, Arrays.asList(keys));
			}

		}
	}

	protected void backupDemos() throws TSDataAccessException {
		for (Box box : db.getBox()) {

			if (!box.isActive()) {
				continue;
			}

			int boxId = box.getBoxId();

			String basePath = String.format(BASE_UNIT_PATH, boxId);

			backup.remove(basePath + DEMOS);

			MessageFormat pathTemplate = new MessageFormat(
					"/db/features/box[{0}]/featureStatus");
			DataBunch bunch = new DataBunch();
			bunch.add(new DataEntry(pathTemplate.format(new Object[] { boxId })), true);
			getDataManager().get(bunch);

			List<String> demoList = new ArrayList<String>();
			for (DataEntry entry : bunch.getEntries()) {
				// Only features whose status starts with FEATURE_DEMO_ACTIVE_ (ignoring case) are
				// kept. Their names are read from featureName using the same context as the status
				// entry.
				if (entry.getValue().toUpperCase().startsWith("FEATURE_DEMO_ACTIVE_")) {
					DataEntry nameEntry = new DataEntry(
							"/db/features/box/featureName");
					nameEntry.setContext(entry.getContext());
					getDataManager().get(nameEntry);

					demoList.add(nameEntry.getValue());
				}
			}

			// An empty list writes nothing, which restoreDemos sees as nothing to restore.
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
			// Ensure that we always have all 4 prompts listed
			String[] slots = new String[4];
			Arrays.fill(slots, "");

			// Splits the prompts in the array
			String[] split = entry.getValue().split("\r\n");

			// Lines fill the slots from the start, so "en\r\nfr" becomes ["en", "fr", "", ""].
			System.arraycopy(split, 0, slots, 0, split.length);

			backup.setList(BASE_PATH + PROMPTS, Arrays.asList(slots));
		}
	}

	private boolean isMixedNetwork() throws TSDataAccessException {
		CommandEntry cmdEntry = new CommandEntry(
				"/db/platform/isMixedNetworkCommand");

		getDataManager().execute(cmdEntry);
		// Only the response "1" means mixed; any other response, including none, counts as not
		// mixed.
		return "1".equals(cmdEntry.getResponse());
	}

	private boolean isDefaultedConfig() throws TSDataAccessException {
		DataEntry entry = new DataEntry("/db/platform/isDefaultedConfig");
		getDataManager().get(entry);

		return "1".equals(entry.getValue());
	}

	protected void createPostUpgrade() throws Exception {
		boolean isMixedNetwork = isMixedNetwork();
		// Because of short-circuiting, isDefaultedConfig is queried only on a mixed network. A
		// mixed network with a defaulted config gets no new post-upgrade file.
		if (!isMixedNetwork || !isDefaultedConfig()) {
			File backupFile = new File(backupDir.getPath(), BACKUP_XML);
			File postUpgradeFile = new File(backupDir.getPath(), POST_UPGRADE_XML);
			// The old file is deleted so that the copy of backup.xml on disk is the starting
			// content, including units, keys, demos and prompts.
			postUpgradeFile.delete();
			FileHelper.copyFile(backupFile, postUpgradeFile);

			postUpgrade = new XMLConfiguration(postUpgradeFile);

			List<File> recoveryFiles = FileHelper
					.listFilesRecursive(backup620Dir);

			// Gets the list of local files that need to be applied to the
			// system
			List<String> postUpgradeFiles = new ArrayList<String>();

			// In the dialog, the finish button means keep the existing config and the cancel
			// button means use the added one.
			GenericConfimationDialog mixedDialog = new GenericConfimationDialog(
					"WARNING", "AbstractSystemBackupTask.mixedSystem.message",
					350, new Object[0]) {

				@Override
				protected String getFinishCommandId() {
					return "Button_Keep_Existing_Config";
				}

				@Override
				protected String getCancelCommandId() {
					return "Button_Use_Added_Config";
				}
			};
			// On a mixed network the user chooses whether to keep the existing config. Using the
			// added config leaves "/Local" files out of the post-upgrade list.
			boolean includeLocalFiles = !isMixedNetwork
					|| mixedDialog.showAndGetResponse();

			// Get list of files that need to be applied after upgrading
			for (File file : recoveryFiles) {
				String path = file.getPath();
				// Paths are made relative to backup_6_20 with forward slashes, so
				// "...\backup_6_20\Local\x" becomes "/Local/x", the form that isLocalFile,
				// doesFileRequireClone and RecoveryFileUploadOrder expect.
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
		// Accepts paths with or without a leading slash.
		return path.startsWith("Local") || path.startsWith("/Local");
	}

	protected boolean areAllUnitsConnected() throws TSDataAccessException {
		for (Box box : db.getBox()) {
			int boxId = box.getBoxId();

			String basePath = String.format(BASE_UNIT_PATH, boxId);

			String backupState = backup.get(basePath + "/state");
			String currentState = box.getOperState();

			// Only units saved as IN_SERVICE matter. A unit saved in another state, or missing
			// from the backup (null state), never causes false.
			if ("IN_SERVICE".equals(backupState)
					&& !backupState.equals(currentState)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Restores keys applied to system if the keys are still available
	 * 
	 * @param postUpgradeRestore
	 * @throws TSDataAccessException
	 */
	protected void restoreAppliedKeys(boolean postUpgradeRestore)
			throws TSDataAccessException {

		XMLConfiguration backupConfig;
		// Post-upgrade mode reads postUpgrade and updates it afterwards; otherwise backup is only
		// read.
		if (postUpgradeRestore) {
			backupConfig = postUpgrade;
		} else {
			backupConfig = backup;
		}

		for (Box box : db.getBox()) {
			if (!box.isActive()) {
				continue;
			}

			int boxId = box.getBoxId();

			String basePath = String.format(BASE_UNIT_PATH, boxId);

			List<String> keys = backupConfig.getList(basePath + APPLIED_KEYS);

			List<String> failed = new ArrayList<String>();
			// Attempt to apply each of the saved keys
			MessageFormat activateTemplate = new MessageFormat(
					"/db/features/box[{0}]/activateFeatureCommand");
			MessageFormat activateKeyTemplate = new MessageFormat(
					"ACTIVATE_KEY{0}");
			// Each key is sent as "ACTIVATE_KEY" followed by the key. Any exception marks that key
			// failed and moves on to the next one.
			for (String key : keys) {
				try {
					CommandEntry entry = new CommandEntry(
							activateTemplate.format(new Object[] { boxId }));
					entry.setValue(activateKeyTemplate.format(new Object[] { key }));
					getDataManager().execute(entry);
				} catch (Exception e) {
					failed.add(key);
				}
			}

			// If this was a post upgrade, update backup file
			if (postUpgradeRestore) {
				// Only failed keys remain afterwards, so a later post-upgrade run retries just
				// those.
				if (failed.isEmpty()) {
					backupConfig.remove(basePath + APPLIED_KEYS);
				} else {
					backupConfig.setList(basePath + APPLIED_KEYS, failed);
				}
			}

		}
	}

	protected void restoreDemos(boolean postUpgradeRestore)
			throws TSDataAccessException {

		XMLConfiguration backupConfig;
		if (postUpgradeRestore) {
			backupConfig = postUpgrade;
		} else {
			backupConfig = backup;
		}

		for (Box box : db.getBox()) {

			if (!box.isActive()) {
				continue;
			}

			int boxId = box.getBoxId();

			String basePath = String.format(BASE_UNIT_PATH, boxId);

			List<String> demos = backupConfig.getList(basePath + DEMOS);

			if (!demos.isEmpty()) {

				// Saved demo names are matched against the values of the resourceKey entries under
				// the box.
				MessageFormat pathTemplate = new MessageFormat(
						"/db/feature/box[{0}]/*/resourceKey");
				DataBunch bunch = new DataBunch();
				bunch.add(new DataEntry(pathTemplate.format(new Object[] { boxId })), true);
				getDataManager().get(bunch);

				List<String> failed = new ArrayList<String>();
				for (String demo : demos) {
					for (DataEntry entry : bunch.getEntries()) {
						try {
							// For each match, the command path is built by replacing resourceKey
							// with enableDemoCommand. A demo with no matching entry is not marked
							// failed, and it can appear in failed more than once if several
							// matches throw.
							if (entry.getValue().equals(demo)) {
								String path = entry.getPath();
								path = path.replace("resourceKey",
										"enableDemoCommand");
								getDataManager().execute(
										new CommandEntry(path));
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
	}

	protected void restorePrompts(boolean postUpgradeRestore) throws Exception {
		XMLConfiguration backupConfig;
		if (postUpgradeRestore) {
			backupConfig = postUpgrade;
		} else {
			backupConfig = backup;
		}

		// Attempt to reapply saved prompts
		List<String> backupPrompts = backupConfig
				.getList(BASE_PATH + PROMPTS);

		if (!backupPrompts.isEmpty()) {
			// Get current prompts list
			DataEntry entry = new DataEntry("/db/platform/promptsManifest");
			getDataManager().get(entry);

			List<String> currentPrompts = new ArrayList<String>();
			if (entry.hasValue()) {
				// Trimmed before splitting so that a trailing line break does not create an extra
				// slot.
				currentPrompts = Arrays.asList(entry.getValue().trim()
						.split("\r\n"));
			} else {
				currentPrompts = new ArrayList<String>();
			}

			// Check to see if any prompts can be restored
			FileTransferBunch bunch = new FileTransferBunch();
			// A slot is uploaded only when its saved prompt is non-empty and differs from the
			// current one. For example, saved ["en", "fr", "", ""] with current ["en"] uploads
			// only "fr" as prompt 2.
			for (int i = 0; i < backupPrompts.size(); i++) {
				String current = "";
				if (currentPrompts.size() > i) {
					current = currentPrompts.get(i);
				}

				String backup = backupPrompts.get(i);

				if (backup.length() > 0 && !backup.equals(current)) {
					Prompts prompts = FirmwareUpgradeHelper
							.getPromptsFromLocale(backup);
					bunch.add(FirmwareUpgradeHelper.getFileTransferEntry(
							prompts, i + 1));
				}
			}

			// The monitor is attached for progress and error messages and is detached in finally,
			// even if the upload throws.
			bunch.addMonitor(transferMonitor);
			try {
				getDataManager().upload(bunch);
			} finally {
				bunch.removeMonitor(transferMonitor);
			}
			// Reached only if the upload did not throw, so failed prompts remain for a later
			// attempt.
			if (postUpgradeRestore) {
				backupConfig.remove(BASE_PATH + PROMPTS);
			}
		}
	}

	/**
	 * Lets the anonymous listener below reach the enclosing task.
	 */
	private AbstractSystemBackupTask thisTask = this;

	/**
	 * Attached to the CloneTask so its inserted tasks and messages appear on this task; its status
	 * and progress changes are ignored.
	 */
	private TaskListener relayTaskListener = new TaskListener() {
		@Override
		public void statusChange(TaskStatus status, Task task) {
			// Ignore
		}

		@Override
		public void progressUpdate(long current, long total) {
			// Ignore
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
		public void appendInfo(String info) {
			thisTask.appendInfo(info);
		}

		@Override
		public void appendWarning(String message) {
			thisTask.appendWarning(message);
		}

		@Override
		public void appendError(String errorMessage) {
			thisTask.appendError(errorMessage);
		}
	};

	protected void restorePostUpgradeFiles() throws Exception {
		List<String> postUpgradeFiles = postUpgrade
				.getList(BASE_PATH + POST_UPGRADE_FILES);

		// The sort puts the command table first and Local files next, and keeps each voice mail
		// wav ahead of its xml.
		Collections.sort(postUpgradeFiles, new RecoveryFileUploadOrder());
		FileTransferBunch bunch = new FileTransferBunch();
		// Upload each of the local files to the system
		for (String postUpgradeFile : postUpgradeFiles) {
			File file = new File(backup620Dir, postUpgradeFile);

			RecoveryFileTransferEntry entry = new RecoveryFileTransferEntry(
					postUpgradeFile, new FileInputStream(file));
			bunch.add(entry);
		}

		CloneTask cloneTask = new CloneTask(communicationManager);

		bunch.addMonitor(transferMonitor);
		cloneTask.addTaskListener(relayTaskListener);
		boolean skipAll = false;
		// Entries under /Local/ are queued on the CloneTask before upload. After each upload, any
		// pending clones run in a small batch, and a status other than DONE stops the loop,
		// leaving the remaining files listed.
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

				//Do a small batch of file clones
				if (cloneTask.hasCloningEntries() && cloneTask.asyncProcess() != TaskStatus.DONE) {
					break;
				}
			} catch (Exception e) {
				// By default a failed file stays listed unless skip-all is already active. The
				// checks run in this order so that a skip choice wins over the cancel flag, which
				// shouldRetry also sets whenever Retry was not confirmed.
				removeFromList = skipAll;
				if (entry instanceof RecoveryFileTransferEntry) {
					RecoveryFileTransferEntry rentry = (RecoveryFileTransferEntry) entry;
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
				// Removes the list item equal to the entry's remote path, which is the relative
				// path the entry was created with.
				postUpgradeFiles.remove(entry.getRemotePath());
			}
		}
		bunch.removeMonitor(transferMonitor);
		cloneTask.removeTaskListener(relayTaskListener);

		// If any files remain, they are kept in postUpgrade and the exception signals that the
		// post-upgrade work is unfinished.
		if (postUpgradeFiles.isEmpty()) {
			postUpgrade.remove(BASE_PATH + POST_UPGRADE_FILES);
		} else {
			postUpgrade.setList(BASE_PATH + POST_UPGRADE_FILES, postUpgradeFiles);
			throw new Exception("Failed to apply all post upgrade files");
		}
	}

	/**
	 * Keeps the choice made in its retry dialog, which restorePostUpgradeFiles reads after a
	 * failed upload.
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
			// Skip-all was set earlier, so the file fails without asking again.
			if (skipAll) {
				return false;
			}

			// Buttons run Retry, Skip, Skip All and Cancel. Skip and Skip All set their flag and
			// close the dialog.
			GenericConfimationDialog retryDialog = new GenericConfimationDialog(
					"ERROR", "UploadRecoveryFilesTask.upload.retry",
					getRemotePath()) {

				private ActionCommand skipCommand = new ActionCommand(
						"Button_Skip") {

					@Override
					protected void doExecuteCommand() {
						RecoveryFileTransferEntry.this.skip = true;
						dispose();
					}
				};

				private ActionCommand skipAllCommand = new ActionCommand(
						"Button_SkipAll") {

					@Override
					protected void doExecuteCommand() {
						RecoveryFileTransferEntry.this.skipAll = true;
						dispose();
					}
				};

				@Override
				protected Object[] getCommandGroupMembers() {
					return new AbstractCommand[] { getFinishCommand(),
							skipCommand, skipAllCommand, getCancelCommand() };
				}
			};
			retryDialog.setConfirmId("Button_Retry");
			retryDialog.setCancelCommandId("Button_Cancel");

			AWTEventThreadHelper.showDialog(retryDialog);

			// Set whenever Retry was not confirmed, including after Skip or Skip All.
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

	protected void postUpgradeComplete() {
		File postUpgradeFile = new File(backupDir.getPath(), POST_UPGRADE_XML);
		// A fresh configuration on the deleted file leaves no post-upgrade content, so
		// hasPostUpgradeFiles is false for this folder afterwards.
		postUpgradeFile.delete();
		postUpgrade = new XMLConfiguration(postUpgradeFile);
	}

	private static boolean hasPostUpgradeFiles(File backupDir) {
		// True when postUpgrade.xml in the folder has configuration, which is what marks
		// post-upgrade work as pending.
		return new XMLConfiguration(new File(backupDir, POST_UPGRADE_XML))
				.hasConfiguration();
	}

	public static boolean isPostUpgradeRequired(
			CommunicationManager communicationManager) {
		try {
			// Creation is off and post-upgrade content is required, so a non-null result is a
			// folder with pending post-upgrade work for the active boxes.
			File backupDir = getBackupDirectory(
					communicationManager.getDataManager().getDb(), false, true);
			if (backupDir == null || !backupDir.exists()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			// Errors are logged and treated as not required.
			logger.error("Failed to check if post upgrade actions required", e);
		}
		return false;
	}

	protected boolean isBackupAvailable() {
		// Meaningful only after initialize.
		return backupDir != null;
	}

	protected void removeBackup() {
		FileHelper.recursiveDeleteFile(backupDir);
	}

	@Override
	public void progressUpdate(long current, long total) {
		super.progressUpdate(current, total);
	}

	/**
	 * Same as thisTask; used by the monitor to forward progress.
	 */
	private AbstractSystemBackupTask task = this;

	private FileTransferMonitor transferMonitor = new FileTransferMonitor() {

		@Override
		public void done(FileTransferEntry entry) {
			// Ignore
		}

		@Override
		public void fail(FileTransferEntry entry) {
			// Messages name the remote path when the entry has one and fall back to the local path
			// otherwise.
			if (entry.hasRemotePath()) {
				appendError("UploadRecoveryFilesTask.upload.error",
						entry.getRemotePath());
			} else {
				appendError("UploadRecoveryFilesTask.upload.error",
						entry.getPath());
			}
		}

		@Override
		public void progressUpdate(FileTransferEntry entry, long current,
				long total) {
			task.progressUpdate(current, total);
		}

		@Override
		public void start(FileTransferEntry entry) {
			if (entry.hasRemotePath()) {
				appendInfo("UploadRecoveryFilesTask.upload",
						entry.getRemotePath());
			} else {
				appendInfo("UploadRecoveryFilesTask.upload", entry.getPath());
			}
		}

		@Override
		public void cloned(FileTransferEntry entryToClone) {
			// Ignore
		}

	};

	private boolean doesFileRequireClone(String file) {
		// Unlike isLocalFile, this needs the leading slash, which the relative paths built in
		// createPostUpgrade have.
		return file.startsWith("/Local/");
	}

	/**
	 * This class is meant to sort the files for uploading during a post update.
	 * 
	 */
	public static class RecoveryFileUploadOrder implements Comparator<String> {

		private final String VM_WAV_SUFFIX = "wav";
		private final String VM_XML_SUFFIX = "xml";

		/**
		 * Each file gets the index of the first pattern it matches, and lower indexes are uploaded
		 * first. For example, "/Unit1/MAIN/cmdTable" gets index 0 because the cmdTable pattern is
		 * checked first. Unit patterns allow one digit only.
		 */
		private final String[] FILE_ORDER = {
				".*/cmdTable",
				"/Local/.*",
				"/Unit[0-9]/MAIN/.*",
				"/Unit[0-9]/CAPI/[^/]*",
				"/Unit[0-9]/CAPI/MB_[0-9]*/[^/]*",
				"/Unit[0-9]/CAPI/MB_[0-9]*/\\w*/.*\\.(wav|xml)" };

		/**
		 * Files matching no pattern sort as index 3, together with top-level CAPI files.
		 */
		private final int EXTRA_FILES_MATCH_INDEX = 3;
		private final int VM_MATCH_INDEX = FILE_ORDER.length - 1;

		@Override
		public int compare(String file1, String file2) {
			// Positive int means file1 > file2
			int matchIndex1 = -1;
			int matchIndex2 = -1;
			for (int index = 0; index < FILE_ORDER.length; index++) {
				String regex = FILE_ORDER[index];
				if (matchIndex1 == -1 && file1.matches(regex)) {
					matchIndex1 = index;
				}
				if (matchIndex2 == -1 && file2.matches(regex)) {
					matchIndex2 = index;
				}
			}

			if (matchIndex1 == -1) {
				matchIndex1 = EXTRA_FILES_MATCH_INDEX;
			}
			if (matchIndex2 == -1) {
				matchIndex2 = EXTRA_FILES_MATCH_INDEX;
			}
			// When both files are voice mail files that share a base name, the wav sorts before
			// the xml. For example, ".../MB_5/greet/m1.wav" comes before ".../MB_5/greet/m1.xml".
			// Every other pair in the same group sorts by plain string order.
			if (matchIndex1 == VM_MATCH_INDEX
					&& matchIndex2 == VM_MATCH_INDEX) {
				int lastDot1 = file1.lastIndexOf('.');
				int lastDot2 = file2.lastIndexOf('.');

				String prefix1 = file1.substring(0, lastDot1);
				String prefix2 = file2.substring(0, lastDot2);

				if (prefix1.equals(prefix2)) {
					String suffix1 = file1.substring(lastDot1).toLowerCase();
					String suffix2 = file2.substring(lastDot2).toLowerCase();

					boolean is1XMLFile = suffix1.endsWith(VM_XML_SUFFIX);
					boolean is2XMLFile = suffix2.endsWith(VM_XML_SUFFIX);
					boolean is1WAVFile = suffix1.endsWith(VM_WAV_SUFFIX);
					boolean is2WAVFile = suffix2.endsWith(VM_WAV_SUFFIX);

					if (is1XMLFile && is2WAVFile) {
						return 1;
					} else if (is2XMLFile && is1WAVFile) {
						return -1;
					} else {
						return file1.compareTo(file2);
					}
				} else {
					return file1.compareTo(file2);
				}
			} else if (matchIndex1 == matchIndex2) {
				return file1.compareTo(file2);
			} else {
				// Different groups order by group index alone.
				return matchIndex1 < matchIndex2 ? -1 : 1;
			}
		}
	}

}
