/*
 * Decides whether the connected system's firmware should change and, once the user confirms, runs
 * the upgrade dialog, returning an UpgradeAction that records the outcome.
 * runFirmwareUpgradeIfRequired reads the current version through the shared static
 * CommunicationManager, asks WelvoTorVersionControl which case applies, and sends a confirmed
 * prompt into upgradeFirmware. Other helpers pick the newest firmware file on disk, build
 * file-transfer entries for firmware and prompt uploads that ask the user before retrying, and map
 * language slots to data paths. setCommunicationManager has to be called before any method that
 * reads data, since all data access goes through that static field.
 */
package com.welvotor.phoenix.util;

import com.welvotor.comm.api.TSUtils;
import com.welvotor.phoenix.commands.toolsMenu.updateFirmware.UpgradeFirmwareTaskDialog;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.common.ui.GenericConfimationDialog;
import com.welvotor.phoenix.common.ui.GenericProgressDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.FileTransferEntry;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.util.tfl.Prompts;
import com.welvotor.phoenix.util.tfl.TFLFile;
import com.welvotor.phoenix.util.tfl.TFLFileEntry;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.dialog.ApplicationDialog;

public class FirmwareUpgradeHelper {
	
	private static Log logger = LogFactory.getLog(FirmwareUpgradeHelper.class);

	/**
	 * Shared by every static method but set only through the instance setter
	 * setCommunicationManager, so it stays null until some instance has been configured.
	 */
	private static CommunicationManager communicationManager;

	/**
	 * Each pattern takes a box id through String.format's %s; isMissingSystemFiles queries all
	 * five patterns for every active box.
	 */
	private static String SYSTEM_FILE_CRC_PATHS[] = {
			"/db/platform/box[%s]/beaconInfo/adsiCRC",
			"/db/platform/box[%s]/beaconInfo/dspCRC",
			"/db/platform/box[%s]/beaconInfo/mainPromptCRC",
			"/db/platform/box[%s]/beaconInfo/phoneCFGCRC",
			"/db/platform/box[%s]/beaconInfo/talksetCRC" };

	/**
	 * Relative prefix put in front of each prompt file name in getPromptsFromLocale.
	 */
	private static final String PROMPTS_DIR = "Languages/";
	
	/**
	 * Outcome returned by runFirmwareUpgradeIfRequired; NO_ACTION also covers a failed property
	 * read, because the catch there keeps the initial value.
	 */
	public enum UpgradeAction {
		/**
		 * No Action performed.
		 */
		NO_ACTION, 

		/**
		 * Ignored the upgrade.
		 */
		RECOMMENDED_IGNORED, 

		/**
		 * Ignored the upgrade.
		 */
		REQUIRED_IGNORED,

		/**
		 * Firmware upgrade was performed.
		 */
		UPGRADE_PERFORMED, 


		/**
		 * Firmware upgrade failed.
		 */
		UPGRADE_FAILED, 
	}
	
	/**
	 * Shows the dialog and waits until showDialog returns: directly when already on the event
	 * dispatch thread, otherwise through invokeAndWait, so the caller can read the dialog's
	 * result, such as isConfirmed, afterwards. An interruption or an exception thrown inside
	 * showDialog is only logged, and the caller then sees whatever state the dialog was left in.
	 */
	private static void showDialog (final ApplicationDialog dialog)
	{
		if (SwingUtilities.isEventDispatchThread())
			dialog.showDialog();
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable(){
					public void run()
					{
						dialog.showDialog();
					}
				});
			} catch (InterruptedException e)
			{
				logger.error("Failed to wait for Upgrade dialog to be shown", e);
			}
			catch (InvocationTargetException e)
			{
				logger.error("Failed to wait for Upgrade dialog to be shown", e);
			}
		}
	}
	
	/**
	 * Checks the cases in a fixed order and acts only on the first that matches: stepping upgrade,
	 * required upgrade, recommended upgrade, required downgrade, then missing system files.
	 * Declining a required or downgrade prompt gives REQUIRED_IGNORED, and declining a recommended
	 * or missing-files prompt gives RECOMMENDED_IGNORED. action is assigned only as the last step
	 * of a branch, so a TSDataAccessException caught below always returns NO_ACTION.
	 */
	public static UpgradeAction runFirmwareUpgradeIfRequired() {
		
		UpgradeAction action = UpgradeAction.NO_ACTION;
		
		try
		{
		
			TSProperties properties = TSPropertiesLoader.getSystemProperties(communicationManager);
	
			int version = properties.getFirmwareVersionAsInt();
	
			WelvoTorVersionControl versionControl = new WelvoTorVersionControl();
			String currentStr = versionControl.getVersionAsString(version);
			// Minimum version for the stepping path; it is used only as text in the stepping
			// prompt.
			int steppingVer = versionControl.getMinimumUpgradeRequiredFirmware();
			String steppingStr = versionControl.getVersionAsString(steppingVer);
			
			int requiredVer = versionControl.getRequiredVersion();
			String requiredStr = versionControl.getVersionAsString(requiredVer);
	
			int recommendedVer = versionControl.getRecommendedVersion();
			String recommendedStr = versionControl.getVersionAsString(recommendedVer);
	
			GenericConfimationDialog upgradeFwDialog;
			if (versionControl.isSteppingUpgradeRequired(version)) {
				// The required version is cut at its last dot, so for "6.2.0" the message receives
				// "6.2"; the time estimate is always -1.
				upgradeFwDialog = new GenericConfimationDialog("FW_UPDATE_REQUIRED",
						"DETECT_FW_UPDATE_STEPPING_REQUIRED_TEXT", new Object[] { currentStr, requiredStr.subSequence(0, requiredStr.lastIndexOf('.')), steppingStr, getEstimatedUpgradeTime() });
				upgradeFwDialog.setConfirmId("Button_Update");
				upgradeFwDialog.setCancelCommandId("Button_Cancel");
				
				showDialog (upgradeFwDialog);
				if (upgradeFwDialog.isConfirmed()) {
					// steppingUpgradeFirmware delegates straight to upgradeFirmware, so both
					// confirmed paths run the same task dialog.
					action = steppingUpgradeFirmware();
				}
				else {
					action = UpgradeAction.REQUIRED_IGNORED;
				}
			}
			else if (versionControl.isUpgradeRequired(version)) {
				upgradeFwDialog = new GenericConfimationDialog("FW_UPDATE_REQUIRED",
						"DETECTED_FW_UPDATE_REQUIRED_TEXT", new Object[] { currentStr, requiredStr });
				upgradeFwDialog.setConfirmId("Button_Update");
				upgradeFwDialog.setCancelCommandId("Button_Cancel");
				showDialog (upgradeFwDialog);
				if (upgradeFwDialog.isConfirmed()) {
					action = upgradeFirmware();
				}
				else {
					action = UpgradeAction.REQUIRED_IGNORED;
				}
			}
			else if (versionControl.isUpgradeRecommend(version)) {
				upgradeFwDialog = new GenericConfimationDialog("FW_UPDATE_RECOMMENED",
						"DETECT_FW_UPDATE_RECOMMENDED_TEXT", new Object[] { currentStr, recommendedStr });
				upgradeFwDialog.setConfirmId("Button_Update");
				upgradeFwDialog.setCancelCommandId("Button_Cancel");
				
				showDialog (upgradeFwDialog);
				if (upgradeFwDialog.isConfirmed()) {
					action = upgradeFirmware();
				}
				else {
					action = UpgradeAction.RECOMMENDED_IGNORED;
				}
			}
			else if (versionControl.isDowngradeRequired(version)) {
				// The downgrade prompt still confirms with Button_Update and runs the same
				// upgradeFirmware path, with the required version shown as the target.
				upgradeFwDialog = new GenericConfimationDialog("FW_DOWNGRADE_REQUIRED",
						"DETECTED_FW_DOWNGRADE_REQUIRED_TEXT", new Object[] { currentStr, requiredStr });
				upgradeFwDialog.setConfirmId("Button_Update");
				upgradeFwDialog.setCancelCommandId("Button_Cancel");
				showDialog (upgradeFwDialog);
				if (upgradeFwDialog.isConfirmed()) {
					action = upgradeFirmware();
				}
				else {
					action = UpgradeAction.REQUIRED_IGNORED;
				}
			}
			else if (isMissingSystemFiles()) {
				// Reuses the recommended title, and declining counts as RECOMMENDED_IGNORED rather
				// than REQUIRED_IGNORED.
				upgradeFwDialog = new GenericConfimationDialog("FW_UPDATE_RECOMMENED",
						"DETECTED_FW_MISSING_SYSTEM_FILE_TEXT", new Object[] { currentStr, recommendedStr });
				upgradeFwDialog.setConfirmId("Button_Update");
				upgradeFwDialog.setCancelCommandId("Button_Cancel");
				showDialog (upgradeFwDialog);
				if (upgradeFwDialog.isConfirmed()) {
					action = upgradeFirmware();
				}
				else {
					action = UpgradeAction.RECOMMENDED_IGNORED;
				}
			}
		}
		catch (TSDataAccessException e)
		{
			logger.error("Failed Firmware Upgrade", e);
		}
		
		return action;
		
	}

	private static Integer getEstimatedUpgradeTime() {
		// No estimate is computed; always returns -1.
		return -1;
	}

	/*
	 * Check if any of the system CRC values is missing.
	 */
	public static boolean isMissingSystemFiles () throws TSDataAccessException {
		TSProperties properties = TSPropertiesLoader.getSystemProperties(communicationManager);
		
		// All CRC paths for all active boxes are collected into one DataBunch so that a single get
		// call requests them together.
		DataBunch bunch = new DataBunch ();
		
		for (TSBox box : properties.getActiveBoxes())
		{
			for (String crcPath : SYSTEM_FILE_CRC_PATHS)
			{
				bunch.add(new DataEntry (String.format(crcPath, box.getId())));
			}
		}

		communicationManager.getDataManager().get(bunch);
		
		// Returns true at the first null or empty CRC value; with no active boxes the bunch is
		// empty and the result is false.
		for (DataEntry entry :bunch.getEntries())
		{
			String value = entry.getValue();
			if (value != null && value.length() != 0)
				continue;
			else
				return true;
		}
		
		return false;
	}

	/**
	 * Tests whether the FTP host stored under ftpServerHostInfo accepts a connection while a
	 * progress dialog is shown, and returns true only when TSUtils.testConnectionPoint returns 0.
	 */
	public static boolean checkUpgradeConnection () {
		
		final GenericProgressDialog dialog = new GenericProgressDialog(null, "", "");
		// Shown with invokeLater so this method does not block; close() is queued the same way
		// below, so it never runs before the dialog has appeared.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.showDialog();
			}
		});
		
		int retCode = -1;
		try {
			
			String hostInfo = communicationManager.getDataManager().get("/db/System/ipConfig/ftpServerHostInfo");
			// Expects host:port, so "server:21" gives ip "server" and port 21; a null value, a
			// missing port or a non-numeric port throws and is caught below, leaving retCode at -1
			// and the result false.
			String[] split = hostInfo.split(":");
			String ip = split[0];
			int port = Integer.parseInt(split[1]);
			retCode = TSUtils.testConnectionPoint(ip, port);
			
		} catch (Exception e) {
			logger.error("Could not query FTP port", e);
		}
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.close();
			}
		});
		
		return retCode == 0;
		
	}
	
	private static UpgradeAction steppingUpgradeFirmware() {
		return upgradeFirmware();
	}

	/**
	 * Runs UpgradeFirmwareTaskDialog through showDialog and maps its isTaskFailed flag to
	 * UPGRADE_FAILED or UPGRADE_PERFORMED; a TSDataAccessException while building the dialog also
	 * counts as failed.
	 */
	private static UpgradeAction upgradeFirmware () {
		UpgradeAction action = UpgradeAction.UPGRADE_FAILED;
		
		try {
			final UpgradeFirmwareTaskDialog upDialog = new UpgradeFirmwareTaskDialog(communicationManager);
			
			showDialog (upDialog);
			
			if (upDialog.isTaskFailed())
				action = UpgradeAction.UPGRADE_FAILED;
			else
				action = UpgradeAction.UPGRADE_PERFORMED;
		}
		catch (TSDataAccessException e) {
			action = UpgradeAction.UPGRADE_FAILED;
		}

		return action;
	}
	
	/**
	 * Searches the configured installedFirmwarePath, resolved against user.dir, when that path
	 * exists (its parent directory if it names a file), and otherwise user.dir itself. Files whose
	 * version reads as 0 are never picked, so null is returned when no file has a positive
	 * version.
	 */
	public static String getDefaultFirmwarePath () {
		XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
		String defaultFirmwarePath = installSettings.get("installSettings/installedFirmwarePath");
		File firmwareDir = new File (System.getProperty("user.dir"));
		
		if (defaultFirmwarePath != null) {
			File defaultDir = new File (firmwareDir, defaultFirmwarePath);
			if (defaultDir.isFile())
				defaultDir = defaultDir.getParentFile();
			if (defaultDir.exists())
				firmwareDir = defaultDir;
		}
		
		String path = null;
		int largestVersion = 0;
		for (String file : firmwareDir.list ()) {
			file = firmwareDir.getAbsolutePath() + "\\" + file;
			int ver = getFileVersion (file);
			// The strict greater-than keeps the first listed file among files of equal version.
			if (ver > largestVersion) {
				largestVersion = ver;
				path = file;
			}
		}
		return path;
	}


	/**
	 * Returns 0 for directories and for any file TFLFile cannot read, which getDefaultFirmwarePath
	 * treats as not being firmware.
	 */
	public static int getFileVersion(String file) {
		if (new File (file).isDirectory())
			return 0;
		
		try
		{
			return new TFLFile (file).getFirmwareVersion ();
		} catch (Exception e)
		{
			logger.error("Could not retrieve firmware version: " + file, e);
			return 0;
		}
	}

	/**
	 * Targets the entry's system file path and expects the entry's size in bytes; when a transfer
	 * fails, shouldRetry asks the user with a confirmation dialog naming the path, and a retry
	 * happens only if it is confirmed.
	 */
	public static FileTransferEntry getFileTransferEntry(TFLFileEntry entry) throws TSDataAccessException, IOException
	{
		FileTransferEntry transferEntry = new FileTransferEntry (entry.getSystemFilePath(), entry.getInputStream())
		{
			@Override
			public boolean shouldRetry()
			{
				GenericConfimationDialog retryDialog = new GenericConfimationDialog (
						"ERROR", "UploadRecoveryFilesTask.upload.retry", new Object[] {getPath()});
				AWTEventThreadHelper.showDialog(retryDialog);
				
				return retryDialog.isConfirmed();
			}
		};
		
		transferEntry.setExpectedDownloadByteCount(entry.getEntrySize());
		
		return transferEntry;
	}

	/**
	 * Same retry behaviour as the firmware variant, but the upload goes to the pushLanguageFile
	 * node of the given language slot.
	 */
	public static FileTransferEntry getFileTransferEntry(Prompts prompts, int slot)  throws IOException
	{
		FileTransferEntry entry = new FileTransferEntry (getPromptsFilePath (slot), prompts.getInputStream())
		{
			@Override
			public boolean shouldRetry()
			{
				GenericConfimationDialog retryDialog = new GenericConfimationDialog (
						"ERROR", "UploadRecoveryFilesTask.upload.retry", new Object[] {getPath()});
				AWTEventThreadHelper.showDialog(retryDialog);
				
				return retryDialog.isConfirmed();
			}
		};
		
		entry.setExpectedDownloadByteCount(prompts.getEntrySize());
		return entry;
	}

	private static String getPromptsFilePath (int slot) {
		return "/db/languages/languageSlots[" + slot + "]/pushLanguageFile";
	}

	/**
	 * The fileVersion node of the same slot whose pushLanguageFile node getPromptsFilePath
	 * returns.
	 */
	public static String getPromptsCRCPath (int slot) {
		return "/db/languages/languageSlots[" + slot + "]/fileVersion";
	}

	/**
	 * Splits the promptsManifest value on CRLF and skips index 0; every later line i becomes slot
	 * key i+1, so the line at index 2 maps to slot 3. Locales whose prompts fail to parse are left
	 * out, which leaves gaps in the keys.
	 */
	public static Map<Integer, Prompts> getAdditionalPrompts() throws Exception
	{
		Map<Integer, Prompts> prompts = new HashMap<Integer, Prompts>();
		
        DataEntry entry = new DataEntry ("/db/platform/promptsManifest");
        communicationManager.getDataManager().get(entry);
        String[] locales = entry.getValue().split("\r\n");
        for (int i=1; i<locales.length; i++) {
        	Prompts elm = getPromptsFromLocale (locales[i]);
        	if (elm != null)
        		prompts.put(i+1, elm);
        }
        
        return prompts;
	}

	/**
	 * Maps five fixed locale codes to .TLP file names under Languages/ and parses that file,
	 * returning null when parsing fails.
	 */
	public static Prompts getPromptsFromLocale(String locale) throws IOException {
		String file = null;
		if (locale.equals("en_US")) {
			file = "ENGLISH.TLP";
		}else if (locale.equals("es_MX")) {
			file = "SPANISH.TLP";
		}else if (locale.equals("en_UK")) {
			file = "BRITISH.TLP";
		}else if (locale.equals("fr_CA")) {
			file = "FRENCH.TLP";
		}else if (locale.equals("gr_GR")) {
			file = "GREEK.TLP";
		}

		file = PROMPTS_DIR + file;
		try {
			// A ClassCastException from this cast is also caught below and turns into a null
			// result.
			return (Prompts)TFLFileEntry.parseFile(".TLP", file);
		}
		catch (Exception e) {
			logger.error("Failed to parse prompts file: " + file, e);
			return null;
		}
	}

	/**
	 * Strict comparison, so version 620000 itself returns false.
	 */
	public static boolean isUpgradeRebootAlwaysRequired(int version) {
		return version < 620000;
	}
	
	/**
	 * Inclusive bound, so target version 612000 itself is allowed.
	 */
	public static boolean canUpgradeTo(int targetVersion) {
		return targetVersion >= 612000;
	}

	
	/**
	 * Instance method writing the shared static field, so the last call made through any instance
	 * applies to every static method.
	 */
	public void setCommunicationManager(CommunicationManager communicationManager) {
		FirmwareUpgradeHelper.communicationManager = communicationManager;
	}


}
