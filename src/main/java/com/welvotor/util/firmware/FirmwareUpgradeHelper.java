/*
 * Decides whether the connected box's firmware needs a stepping, required, recommended or
 * downgrade update, or has missing system files, and asks the user through confirmation dialogs
 * before running the upgrade task dialog. Around that it supplies helpers: finding the newest
 * firmware file on disk, building file transfer entries that ask the user before a retry, mapping
 * locales, slot languages and regions to prompt files, and version rules for reboots and allowed
 * targets. All state is static, and the CommunicationManager is injected through the instance
 * setter and read by every method that queries the device, so the setter must run before those
 * methods are used. Versions are compared as integers packed as major*100000 + minor*1000 + build.
 */
package com.welvotor.util.firmware;

import com.welvotor.comm.api.TSUtils;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.data.impl.FileTransferEntry;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.ui.commands.Country;
import com.welvotor.ui.commands.toolsMenu.updateFirmware.UpgradeFirmwareTaskDialog;
import com.welvotor.ui.dialog.GenericConfimationDialog;
import com.welvotor.ui.dialog.GenericProgressDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.WelvoTorVersionControl;
import com.welvotor.phoenix.util.XMLConfiguration;
import com.welvotor.util.tfl.Prompts;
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

	private static CommunicationManager communicationManager;

	/**
	 * Compared against the end of each active box's upper-cased hardware version string, so
	 * matching ignores case; a box ending in FVC sets the strictest limits in canUpgradeTo and
	 * getMinimumDonwgradeVersionString.
	 */
	private static String ARM_9_HW_SUFFIX = "VSX";
	private static String ARM_9_NEW_HW_SUFFIX = "FVC";
	

	/**
	 * Format templates whose %s is replaced by a box id, so box 2 gives
	 * /db/platform/box[2]/beaconInfo/dspCRC; an empty value at any of them counts as a missing
	 * system file.
	 */
	private static String[] SYSTEM_FILE_CRC_PATHS = 
			new String[]{
					"/db/platform/box[%s]/beaconInfo/dspCRC",			
					"/db/platform/box[%s]/beaconInfo/mainPromptCRC",
					"/db/platform/box[%s]/beaconInfo/phoneCFGCRC",
	};

	/**
	 * The same template as the second CRC path, queried on its own by isMissingMainPrompt.
	 */
	private static String SYSTEM_MAIN_PROMPT_FILE = "/db/platform/box[%s]/beaconInfo/mainPromptCRC";

	private static final String PROMPTS_DIR = "Languages/";

	/**
	 * Outcomes of runFirmwareUpgradeIfRequired: the two IGNORED values record a cancelled dialog,
	 * and the last two come from the upgrade task dialog.
	 */
	public enum UpgradeAction {
		NO_ACTION,
		RECOMMENDED_IGNORED,
		REQUIRED_IGNORED,
		UPGRADE_PERFORMED,
		UPGRADE_FAILED
	}

	/**
	 * On the event thread the dialog is shown directly; from any other thread invokeAndWait blocks
	 * the caller until showDialog returns, so the caller's next read of the dialog's result
	 * follows the dialog. An interrupt or an exception from the dialog is only logged, and the
	 * caller then reads whatever state the dialog was left in.
	 */
	private static void showDialog(final ApplicationDialog dialog) {
		if(SwingUtilities.isEventDispatchThread()) {
			dialog.showDialog();
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {

					public void run() {
						dialog.showDialog();
					}
				});
			} catch (InterruptedException e) {
				logger.error("Failed to wait for Upgrade dialog to be shown", e);
			} catch (InvocationTargetException e) {
				logger.error("Failed to wait for Upgrade dialog to be shown", e);
			}
		}
	}
	
	/**
	 * The rules are tried in a fixed order: stepping, required upgrade, recommended upgrade,
	 * downgrade, then missing system files, and only the first that applies shows a dialog.
	 * Confirming runs the upgrade and returns its outcome, and cancelling returns the matching
	 * IGNORED value. A data access failure is logged, and the action recorded so far, NO_ACTION if
	 * none, is returned.
	 */
	public static UpgradeAction runFirmwareUpgradeIfRequired() {
		UpgradeAction action = UpgradeAction.NO_ACTION;
		
		try {
			ConfigurationDb db = communicationManager.getDataManager().getDb();
			Box connectedBox = db.getSystem().getConnectedBox();
			int major = connectedBox.getFirmwareVerMajor();
			int minor = connectedBox.getFirmwareVerMinor();
			int build = connectedBox.getFirmwareBuild();
			// For example, 7.20 build 5 gives 7*100000 + 20*1000 + 5 = 720005; this ordering holds
			// only while minor stays below 100 and build below 1000.
			int version = (major*100000+minor*1000+build);
			
			WelvoTorVersionControl versionControl = new WelvoTorVersionControl();
			String currentStr = versionControl.getVersionAsString(version);
			int steppingVer = versionControl.getMinimumUpgradeRequiredFirmware();
			String steppingStr = versionControl.getVersionAsString(steppingVer);
			int requiredVer = versionControl.getRequiredVersion();
			String requiredStr = versionControl.getVersionAsString(requiredVer);
			int recommendedVer = versionControl.getRecommendedVersion();
			String recommendedStr = versionControl.getVersionAsString(recommendedVer);
			
			if(versionControl.isSteppingUpgradeRequired(version)) {
				// The required version is shown with everything from its last dot onward removed,
				// together with the stepping version and the estimate from
				// getEstimatedUpgradeTime.
				GenericConfimationDialog upgradeFwDialog = new GenericConfimationDialog(
						"FW_UPDATE_REQUIRED", 
						"DETECT_FW_UPDATE_STEPPING_REQUIRED_TEXT",
						new Object[] {currentStr, requiredStr.subSequence(0,requiredStr.lastIndexOf('.')), steppingStr, FirmwareUpgradeHelper.getEstimatedUpgradeTime()});
				upgradeFwDialog.setConfirmId("Button_Update");
				upgradeFwDialog.setCancelCommandId("Button_Cancel");
				
				showDialog(upgradeFwDialog);
						
				if(upgradeFwDialog.isConfirmed()) {
					// steppingUpgradeFirmware delegates to upgradeFirmware, so this branch runs
					// the same task dialog as the others.
					action = steppingUpgradeFirmware();
				}
				else {
					action = UpgradeAction.REQUIRED_IGNORED;
				}
			}
			else if(versionControl.isUpgradeRequired(version)) {
				GenericConfimationDialog upgradeFwDialog = new GenericConfimationDialog(
						"FW_UPDATE_REQUIRED", 
						"DETECTED_FW_UPDATE_REQUIRED_TEXT",
						new Object[] {currentStr, requiredStr});
				upgradeFwDialog.setConfirmId("Button_Update");
				upgradeFwDialog.setCancelCommandId("Button_Cancel");
				
				showDialog(upgradeFwDialog);
						
				if(upgradeFwDialog.isConfirmed()) {
					action = upgradeFirmware();
				}
				else {
					action = UpgradeAction.REQUIRED_IGNORED;
				}
			}
			else if(versionControl.isUpgradeRecommend(version)) {
				GenericConfimationDialog upgradeFwDialog = new GenericConfimationDialog(
						"FW_UPDATE_RECOMMENED", 
						"DETECT_FW_UPDATE_RECOMMENDED_TEXT",
						new Object[] {currentStr, recommendedStr});
				upgradeFwDialog.setConfirmId("Button_Update");
				upgradeFwDialog.setCancelCommandId("Button_Cancel");
				
				showDialog(upgradeFwDialog);
							
				if(upgradeFwDialog.isConfirmed()) {
					action = upgradeFirmware();
				} else {
					action = UpgradeAction.RECOMMENDED_IGNORED;
				}
			}
			else if(versionControl.isDowngradeRequired(version)) {
				GenericConfimationDialog upgradeFwDialog = new GenericConfimationDialog(
						"FW_DOWNGRADE_REQUIRED", 
						"DETECTED_FW_DOWNGRADE_REQUIRED_TEXT",
						new Object[] {currentStr, requiredStr});
				upgradeFwDialog.setConfirmId("Button_Update");
				upgradeFwDialog.setCancelCommandId("Button_Cancel");
				
				showDialog(upgradeFwDialog);
						
				if(upgradeFwDialog.isConfirmed()) {
					action = upgradeFirmware();
				}
				else {
					action = UpgradeAction.REQUIRED_IGNORED;
				}
			}
			else if(isMissingSystemFiles()) {
				// Reached only when no version rule applies, so a box with both an outdated
				// version and missing files gets the version prompt.
				GenericConfimationDialog upgradeFwDialog = new GenericConfimationDialog(
						"FW_UPDATE_RECOMMENED", 
						"DETECTED_FW_MISSING_SYSTEM_FILE_TEXT",
						new Object[] {currentStr, recommendedStr});
				upgradeFwDialog.setConfirmId("Button_Update");
				upgradeFwDialog.setCancelCommandId("Button_Cancel");
				
				showDialog(upgradeFwDialog);
							
				if(upgradeFwDialog.isConfirmed()) {
					action = upgradeFirmware();
				} else {
					action = UpgradeAction.RECOMMENDED_IGNORED;
				}
			}
		} catch (TSDataAccessException e) {
			logger.error("Failed Firmware Upgrade", e);
		}

		return action;
	}
	
	// No estimate is available; -1 is passed to the dialog text
	private static Integer getEstimatedUpgradeTime() {
		return -1;
	}

	/**
	 * Queues all three CRC paths for every active box into one bunch and fills them in a single
	 * get. The first null or empty value returns true.
	 */
	public static boolean isMissingSystemFiles() throws TSDataAccessException {
		ConfigurationDb db = communicationManager.getDataManager().getDb();

		DataBunch bunch = new DataBunch();
		for (Box box : db.getBox()) {
			if (box.isActive()) {
				for(String crcPath : SYSTEM_FILE_CRC_PATHS) {
					bunch.add(new DataEntry(String.format(crcPath, box.getBoxId())));
				}
			}
		}
		// With no active boxes the bunch stays empty and the method returns false.
		communicationManager.getDataManager().get(bunch);
		
		for (DataEntry entry: bunch.getEntries()) {
			String value = entry.getValue();
			if (value == null || value.length()==0) {
				return true;
			}
		}

		return false;
	}

	
	/**
	 * Same single-request check as isMissingSystemFiles, limited to the main prompt CRC of each
	 * active box.
	 */
	public static boolean isMissingMainPrompt() throws TSDataAccessException {
		ConfigurationDb db = communicationManager.getDataManager().getDb();

		DataBunch bunch = new DataBunch();
		for (Box box : db.getBox()) {
			if (box.isActive()) {
				bunch.add(new DataEntry(String.format(SYSTEM_MAIN_PROMPT_FILE, box.getBoxId())));
			}
		}
		communicationManager.getDataManager().get(bunch);

		for (DataEntry entry: bunch.getEntries()) {
			String value = entry.getValue();
			if (value == null || value.length()==0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Shows a progress dialog while probing the FTP host the device reports, then closes it.
	 * Returns true only when testConnectionPoint returns 0.
	 */
	public static boolean checkUpgradeConnection() {
		final GenericProgressDialog dialog = new GenericProgressDialog(null, "", "");
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				dialog.showDialog();
			}
		});
		
		int retCode = -1;
		try {
			String hostInfo = 
				communicationManager.getDataManager().get("/db/System/ipConfig/ftpServerHostInfo");

			// Expects "ip:port". A value without a colon, a non-numeric port or a null value
			// throws, which is logged, and retCode stays -1.
			String[] split = hostInfo.split(":");
			String ip = split[0];
			int port = Integer.parseInt(split[1]);

			retCode = TSUtils.testConnectionPoint(ip, port);
		} catch (Exception e) {
			logger.error("Could not query FTP port", e);
		}
		
		// Queued after the show so the dialog is never closed before it opens.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				dialog.close();
			}
		});
		return retCode==0;
	}

	private static UpgradeAction steppingUpgradeFirmware() {
		return upgradeFirmware();
	}
	
	/**
	 * Starts from UPGRADE_FAILED and returns UPGRADE_PERFORMED only when the task dialog has been
	 * shown and does not report a failed task. A TSDataAccessException while building the dialog
	 * also yields UPGRADE_FAILED.
	 */
	private static UpgradeAction upgradeFirmware() {
		UpgradeAction action = UpgradeAction.UPGRADE_FAILED;
		
		try {				
			UpgradeFirmwareTaskDialog upDialog = new UpgradeFirmwareTaskDialog(communicationManager);
			showDialog(upDialog);
			
			if(upDialog.isTaskFailed()) {
				
				action = UpgradeAction.UPGRADE_FAILED;
				
			} else {
				action = UpgradeAction.UPGRADE_PERFORMED;
			}
		} catch (TSDataAccessException e) {
			
			action = UpgradeAction.UPGRADE_FAILED;
		}
		return action;
	}
	
	/**
	 * Searches the working directory, or the install-settings firmware path resolved against it
	 * (its parent if it names a file) when that exists. It returns the entry with the highest
	 * parsed firmware version. The strict comparison keeps the first of equal versions and never
	 * picks a version-0 entry, so the result is null when nothing parses.
	 */
	public static String getDefaultFirmwarePath() {
		XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
		String defaultFirmwarePath = installSettings.get("installSettings/installedFirmwarePath");
		
		File firmwareDir = new File(System.getProperty("user.dir"));
		if(defaultFirmwarePath!=null) {
			File defaultDir = new File(firmwareDir, defaultFirmwarePath);
			if(defaultDir.isFile()) defaultDir = defaultDir.getParentFile();
			if(defaultDir.exists()) {
				firmwareDir = defaultDir;
			}
		}
		
		String path = null;
		int largestVersion = 0;
		for(String file : firmwareDir.list()) {
			file = firmwareDir.getAbsolutePath() + "\\" + file;
			int ver = getFileVersion(file);
			if(ver > largestVersion) {
				largestVersion = ver;
				path = file;
			}
		}
		
		return path;
	}

	/**
	 * Returns 0 for a directory and for any file TFLFile cannot read, so callers can treat 0 as
	 * "not firmware".
	 */
	public static int getFileVersion(String file) {
		if( new File(file).isDirectory() ) return 0;
		
		try {
			return new TFLFile(file).getFirmwareVersion();
		} catch (Exception e) {
			logger.warn("Invalid firmware: " + file + " - " + e.getMessage());
			return 0;
		}
	}

	/**
	 * Wraps one TFL entry as a transfer to its system file path and sets the expected byte count
	 * from the entry size.
	 */
	public static FileTransferEntry getFileTransferEntry(TFLFileEntry entry)
	throws TSDataAccessException, IOException{

		FileTransferEntry transferEntry = 
			new FileTransferEntry(entry.getSystemFilePath(), entry.getInputStream()) {
			// Called when a transfer fails: it asks the user with a dialog naming the path, and a
			// confirmed dialog means the transfer is retried.
			@Override
			public boolean shouldRetry() {
				GenericConfimationDialog retryDialog = new GenericConfimationDialog(
						"ERROR",
						"UploadRecoveryFilesTask.upload.retry",
						new Object[] { getPath() });
				AWTEventThreadHelper.showDialog(retryDialog);
				return retryDialog.isConfirmed();
			}
		};
		transferEntry.setExpectedDownloadByteCount(entry.getEntrySize());
		return transferEntry;
	}

	/**
	 * Creates a transfer entry that pushes the given prompts into the given language slot.
	 */
	public static FileTransferEntry getFileTransferEntry(Prompts prompts, int slot) throws IOException{

		FileTransferEntry entry = 
			new FileTransferEntry(getPromptsFilePath(slot), prompts.getInputStream()) {
			// Uses the same user-confirmed retry as the TFL variant, naming the slot's push path.
			@Override
			public boolean shouldRetry() {
				GenericConfimationDialog retryDialog = new GenericConfimationDialog(
						"ERROR",
						"UploadRecoveryFilesTask.upload.retry",
						new Object[] { getPath() });
				AWTEventThreadHelper.showDialog(retryDialog);
				return retryDialog.isConfirmed();
			}
		};
		entry.setExpectedDownloadByteCount(prompts.getEntrySize());
		return entry;
	}

	/**
	 * Slot 3 gives /db/languages/languageSlots[3]/pushLanguageFile.
	 */
	private static String getPromptsFilePath(int slot) {
		return "/db/languages/languageSlots["+slot+"]/pushLanguageFile";
	}
	
	/**
	 * Path of the per-slot fileVersion value, built like getPromptsFilePath.
	 */
	public static String getPromptsCRCPath(int slot) {
		return "/db/languages/languageSlots["+slot+"]/fileVersion";
	}

	/**
	 * Reads the prompts manifest as CRLF-separated locales and skips the first line. Each later
	 * line i goes into slot key i+1, so "en_US\r\nes_MX\r\nfr_CA" maps es_MX to 2 and fr_CA to 3.
	 * Locales whose prompts fail to parse are left out, so keys can have gaps, and device errors
	 * propagate to the caller.
	 */
	public static Map<Integer, Prompts> getAdditionalPrompts() throws Exception {
		Map<Integer, Prompts> prompts = new HashMap<Integer, Prompts>();
		
		DataEntry entry = new DataEntry("/db/platform/promptsManifest");
		communicationManager.getDataManager().get(entry);

		String[] locales = entry.getValue().split("\r\n");
		for (int i=1; i<locales.length; i++) {
			Prompts elm = getPromptsFromLocale(locales[i]);
			if (elm != null) {
				prompts.put(i+1, elm);
			}
		}
		return prompts;
	}

	/**
	 * @return the parsed prompts file for the locale, or null if it could not be parsed
	 */
	public static Prompts getPromptsFromLocale(String locale) throws IOException {
		String file = null;
		// Five locales map to prompt file names under PROMPTS_DIR, and a parse failure is logged
		// and yields null.
		if (locale.equals("en_US")) {
			file = "ENGLISH.TLP";
		} else if (locale.equals("es_MX")) {
			file = "SPANISH.TLP";
		} else if (locale.equals("en_UK")) {
			file = "BRITISH.TLP";
		} else if (locale.equals("fr_CA")) {
			file = "FRENCH.TLP";
		} else if (locale.equals("gr_GR")) {
			file = "GREEK.TLP";
		}
		
		file = PROMPTS_DIR + file;
		
		try {
			return (Prompts) TFLFileEntry.parseFile(".TLP", file);
		} catch (Exception e) {
			logger.error("Failed to parse prompts file: "+file, e);
		}
		return null;
	}

	/**
	 * Same mapping and null-on-failure as getPromptsFromLocale, keyed by slot language identifiers
	 * instead of locales.
	 */
	public static Prompts getPromptsFromLanguageSlotLanguage(String language) throws IOException {
		String file = null;
		if (language.equals("PROMPT_NA_EN")) {
			file = "ENGLISH.TLP";
		} else if (language.equals("PROMPT_MX_ES")) {
			file = "SPANISH.TLP";
		} else if (language.equals("PROMPT_UK_EN")) {
			file = "BRITISH.TLP";
		} else if (language.equals("PROMPT_NE_FR")) {
			file = "FRENCH.TLP";
		} else if (language.equals("PROMPT_GR_GR")) {
			file = "GREEK.TLP";
		}

		file = PROMPTS_DIR + file;

		try {
			return (Prompts) TFLFileEntry.parseFile(".TLP", file);
		} catch (Exception e) {
			logger.error("Failed to parse prompts file: "+file, e);
		}
		return null;
	}

	/**
	 * Returns the bare file name without PROMPTS_DIR, and an empty string for any locale not
	 * listed.
	 */
	public static String getPromptsNameFromLocale(String locale) {
		String file = "";
		if (locale.equals("en_US")) {
			file = "ENGLISH.TLP";
		} else if (locale.equals("es_MX")) {
			file = "SPANISH.TLP";
		} else if (locale.equals("en_UK")) {
			file = "BRITISH.TLP";
		} else if (locale.equals("fr_CA")) {
			file = "FRENCH.TLP";
		} else if (locale.equals("gr_GR")) {
			file = "GREEK.TLP";
		}
		
		return file;
	}

	/**
	 * True below 620000, which is 6.20 in the packed form.
	 */
	public static boolean isUpgradeRebootAlwaysRequired(int version) {
		return version < 620000;
	}

	/**
	 * True when current and target fall on opposite sides of 720000 (7.20). Going from 700005 to
	 * 720000 gives true, while 720000 to 730000 gives false.
	 */
	public static boolean isPostEssentialFilesRebootRequired(int current, int target) {
		boolean required = false;
		if (target >= 720000 && current < 720000) {
			required = true;
		} else if (target < 720000 && current >= 720000) {
			required = true;
		}
		return required;
	}

	/**
	 * Without an open session no target is allowed. Otherwise the minimum target depends on the
	 * active boxes' hardware: 720000 if any ends in FVC, else 700000 if any ends in VSX, else
	 * 612000. FVC wins when both appear.
	 */
	public static boolean canUpgradeTo(int targetVersion) {
		if (communicationManager.isSessionOpened()) {
			ConfigurationDb db = communicationManager.getDataManager().getDb();
			boolean hasVSX = false;
			boolean hasFVC = false;
			for (Box box : db.getActiveBoxes()) {
				if (box.getHardwareVer().toUpperCase().endsWith(ARM_9_HW_SUFFIX)) {
					hasVSX = true;
				}

				if (box.getHardwareVer().toUpperCase().endsWith(ARM_9_NEW_HW_SUFFIX)) {
					hasFVC = true;
				}
			}

			if (hasFVC) {
				return targetVersion >= 720000;
			} else if (hasVSX) {
				return targetVersion >= 700000;
			} else {
				return targetVersion >= 612000;
			}
		}

		return false;
	}

	/**
	 * Applies the same hardware rule as canUpgradeTo but returns the minimum as text, falling back
	 * to "6.12" when no session is open.
	 */
	public static String getMinimumDonwgradeVersionString(int targetVersion) {
		String version = "6.12";
		if (communicationManager.isSessionOpened()) {
			ConfigurationDb db = communicationManager.getDataManager().getDb();
			boolean hasVSX = false;
			boolean hasFVC = false;
			for (Box box : db.getActiveBoxes()) {
				if (box.getHardwareVer().toUpperCase().endsWith(ARM_9_HW_SUFFIX)) {
					hasVSX = true;
				}

				if (box.getHardwareVer().toUpperCase().endsWith(ARM_9_NEW_HW_SUFFIX)) {
					hasFVC = true;
				}
			}

			if (hasFVC) {
				version = "7.20";
			} else if (hasVSX) {
				version = "7.00";
			} else {
				version = "6.12";
			}
		}

		return version;
	}

	/**
	 * Although this is an instance method, it writes the static field shared by all callers, so
	 * the last call wins for every static method.
	 */
	public void setCommunicationManager(CommunicationManager communicationManager) {
		FirmwareUpgradeHelper.communicationManager = communicationManager;
	}

	/**
	 * US maps to English and MX to Spanish; any other region, including unknown ones, gets the
	 * British prompts. Parse failures are logged and return null.
	 */
	public static Prompts getPromptsFromRegion(String region) {
		String file = null;
		if (region.equals("US")) {
			file = "ENGLISH.TLP";
		} else if (region.equals("MX")) {
			file = "SPANISH.TLP";
		} else {
			file = "BRITISH.TLP";
		}
		file = PROMPTS_DIR + file;
		
		try {
			return (Prompts) TFLFileEntry.parseFile(".TLP", file);
		} catch (Exception e) {
			logger.error("Failed to parse prompts file: "+file, e);
		}
		return null;
	}
	
	/**
	 * Only prefixes the country's default prompt name with PROMPTS_DIR; the file is not checked or
	 * parsed.
	 */
	public static String getDefaultPromptForCountry(Country country) {
		return PROMPTS_DIR + country.getDefaultPrompt();
	}

}
