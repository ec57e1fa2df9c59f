package com.welvotor.data.file;

import com.welvotor.phoenix.util.FileConversionRule;
import LanmeRex.InputFileTypes.NoUnitsFoundException;
import LanmeRex.InputFileTypes.TSConfigConverter;

import com.welvotor.comm.api.TSSystem;
import com.welvotor.comm.api.TSSystemsManager;
import com.welvotor.comm.api.TSSystemsManagerImpl;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.FileDataManagerImpl;
import com.welvotor.data.impl.SaveDefaultingErrorInterceptor;
import com.welvotor.data.impl.SystemDataManagerImpl;
import com.welvotor.phoenix.util.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * This class controls the version of an local ".tsd" file.
 * 
 */
public class FileVersionControl {

	private static final Log logger = LogFactory
			.getLog(FileVersionControl.class);

	/**
	 * An enum containing all the possible version of a config file do to our
	 * changing XML structures.
	 * 
	 */
	public static enum FileVersion {
		/**
		 * The ordinal is the number stored in /db/FileVersion, so new versions must be added just
		 * before FILE_VERSION_UNKNOWN and existing ones never reordered.
		 */
		FILE_VERSION_BINARY, // 0
		FILE_VERSION_6_00, // 1
		FILE_VERSION_6_10, // 2
		FILE_VERSION_6_12, // 3
		FILE_VERSION_6_20, // 4
		FILE_VERSION_6_21, // 5
		FILE_VERSION_7_10, // 6
		FILE_VERSION_7_20, // 7
		FILE_VERSION_7_20_V8, // 8
		FILE_VERSION_UNKNOWN; // 9

		public static FileVersion getFileVersion(String versionStr) {

			// A non-numeric string throws NumberFormatException, and a negative number throws
			// ArrayIndexOutOfBoundsException; "9" and above map to FILE_VERSION_UNKNOWN.
			int version = Integer.parseInt(versionStr);

			if (version < values().length) {
				return values()[version];
			} else {
				return FILE_VERSION_UNKNOWN;
			}

		}

	}

	/**
	 * The current xml file version, any file passed into convertFile that is
	 * not this version will be converted to this version.
	 */
	public static final FileVersion CURRENT_VERSION = FileVersion.FILE_VERSION_7_20_V8;

	/**
	 * List of the rules that should be used during conversion
	 */
	private static List<FileConversionRule> conversionRules = null;

	/**
	 * The name of the CONFIG entry that a zipped xml file must have
	 */
	public static final String ZIP_ENTRY_NAME = "CONFIG";

	private static final String BACKUP_SUFFIX = "_old";

	/**
	 * This gets the file version for the passed in file. It returns
	 * FILE_VERSION_BINARY if the passed in file can't be opened as xml, and
	 * FILE_VERSION_UNKNOWN if the version is unknown.
	 * 
	 */
	public static FileVersion getFileVersion(File file) {
		// Any failure to open the file is treated as binary, while a missing version node is
		// treated as 6.00.
		FileVersion version = FileVersion.FILE_VERSION_UNKNOWN;

		try {
			DataManager dataManager = new FileDataManagerImpl(file);
			dataManager.openSession();

			try {
				version = FileVersion.getFileVersion(dataManager
						.get("/db/FileVersion"));
			} catch (TSDataAccessException e) {
				// File Version doesn't exist, so must be old
				version = FileVersion.FILE_VERSION_6_00;
			}
		} catch (Exception ex) {
			logger
					.info("Failed to open config file as xml assuming binary");
			// This was not able to be opened as an xml file, so its assumed
			// that is must be the original binary format.
			version = FileVersion.FILE_VERSION_BINARY;
		}

		return version;
	}

	public static boolean isConversionRequired(FileVersion version) {
		// Every other version, including UNKNOWN and BINARY, needs conversion.
		return (version != CURRENT_VERSION);
	}

	public static void convertFile(FileVersion version, File file)
			throws Exception {
		if (version == FileVersion.FILE_VERSION_BINARY) {
			convertBinaryFile(file);
		} else if (version != FileVersion.FILE_VERSION_UNKNOWN) {
			convertXMLFile(file);
		} else {
			throw new Exception("Unknown file version");
		}
	}

	private static void recursiveCopyNodes(Node root, Document doc) {
		// FileVersion is skipped so the target keeps the current version number from the default
		// file.
		if (root.getName().equals("FileVersion")) {
			// This might even be dangerous to still do the node copy, so the
			// version should never be updated this way.
			return;
		}

		// Only text on nodes whose path already exists in the target is copied; nodes the current
		// format lacks are dropped, and renamed nodes are left to conversion rules.
		if (root.getText() != null && root.getText().length() > 0) {
			String path = root.getUniquePath();
			Node node = doc.selectSingleNode(path);

			if (node != null) {
				node.setText(root.getText());
			}
		}

		List<Node> nodes = root.selectNodes("*");
		for (Node node : nodes) {
			recursiveCopyNodes(node, doc);
		}
	}

	private static void applyConversionRules(Document sourceDoc,
			Document targetDoc) {
		if (conversionRules != null) {
			for (FileConversionRule rule : conversionRules) {
				rule.applyRule(sourceDoc, targetDoc);
			}
		}
	}

	public static void convertXMLFile(File file) throws Exception {

		// The source is moved aside first, so the original path is free to take the default file.
		File backupFile = createBackupFile(file);
		if (backupFile == null) {
			throw new Exception("Could not create backup file");
		}

		boolean failed = false;

		// Need to replace passed in file contents with the default config file
		FileHelper.copyFile(new File(
				"ApplicationFiles/Data/newDefConfigFile.tsd"), file);

		SAXReader saxReader = new SAXReader();
		// External entities and DTDs are disabled so parsing reads only the file's own content.
		saxReader.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		saxReader.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);
		saxReader.setFeature(
				"http://apache.org/xml/features/nonvalidating/load-external-dtd",
				false);

		Document backupDoc;
		Document targetDoc;
		// A zip without a CONFIG entry throws TSDataAccessException, which is not an IOException
		// and so is not retried as plain xml.
		try {
			try (ZipFile zip = new ZipFile(backupFile)) {
				ZipEntry entry = zip.getEntry(ZIP_ENTRY_NAME);
				if (entry == null) {
					logger.error("Zip file doesn't contain a CONFIG entry");
					throw new TSDataAccessException(
							"Zip file doesn't contain a CONFIG entry");
				}
				backupDoc = saxReader.read(zip.getInputStream(entry));
			} catch (IOException e) {
				// Not a zip file, read it as plain xml
				backupDoc = saxReader.read(backupFile);
			}

			targetDoc = saxReader.read(file);

			// Values are copied before the rules run, so rules see the target already filled from
			// the source.
			recursiveCopyNodes(backupDoc.getRootElement(), targetDoc);

			applyConversionRules(backupDoc, targetDoc);
		} catch (Exception ex) {
			FileHelper.moveFile(backupFile, file);
			throw ex;
		}

		logger.info("Saving document out to file " + file);
		OutputFormat format = OutputFormat.createPrettyPrint();
		XMLWriter writer = null;

		try {
			writer = new XMLWriter(new FileOutputStream(file), format);
			writer.write(targetDoc);
		} catch (Exception ex) {
			logger.error("Failed saving document out to file " + file, ex);
			failed = true;
		} finally {
			try {
				// If the stream could not be opened, writer is null here; the resulting exception
				// is swallowed.
				writer.close();
			} catch (Exception ex) {
			}
		}

		// A failed write restores the backup, as earlier failures do.
		if (failed) {
			FileHelper.moveFile(backupFile, file);
			throw new Exception("File conversion failed");
		}
	}

	public static void convertBinaryFile(File file) throws Exception {
		File backupFile = createBackupFile(file);
		if (backupFile == null) {
			throw new Exception("Could not create backup file");
		}
		try {
			TSSystemsManager systemManager = TSSystemsManagerImpl
					.getSystemsManager();
			String backupPath = backupFile.getAbsolutePath();
			TSSystem offlineSystem = null;
			try {
				// Try it the first way

				offlineSystem = systemManager.createOfflineSystem(
						backupPath, false);
				// NoUnitsFoundException is rethrown as is; any other failure retries with the
				// second creation mode, which skips convertWrapper.
				TSConfigConverter.convertWrapper(offlineSystem.getWrapper());
			} catch (NoUnitsFoundException e) {

				throw e;
			} catch (Exception e) {
				logger
						.error(
								"Failed file conversion...Trying the other way.",
								e);
				offlineSystem = systemManager.createOfflineSystem(
						backupPath, true);
			}
			DataManager dataManager = new SystemDataManagerImpl(
					offlineSystem, null);

			SaveDefaultingErrorInterceptor errorInterceptor = new SaveDefaultingErrorInterceptor();

			boolean retryBackup;

			// Each retry follows setErrorsToDefaults succeeding, and the save is tried again.
			do {
				retryBackup = false;
				try {

					errorInterceptor.clearErrors();
					dataManager.addRequestErrorInterceptor(errorInterceptor);

					dataManager.createBackupFile(file, null);

				} catch (TSDataAccessException e) {
					logger.error("Failed to save changes", e);
					if (errorInterceptor.wasErrorFound()) {

						if (errorInterceptor
								.setErrorsToDefaults(dataManager)) {
							// An error on a value occured and all values
							// were set to defaults, so try to save again.

							retryBackup = true;
						} else {
							throw e;
						}
					} else {
						throw e;
					}
				} finally {
					// The interceptor is removed on every pass so it is never registered
					// twice.
					dataManager
							.removeRequestErrorInterceptor(errorInterceptor);
				}
			} while (retryBackup);

		} catch (Exception ex) {
			// backupFile is never null here, since a failed backup throws before the try.
			revertBackupFile(backupFile);
			throw ex;
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// BACKUP/RESTORE
	// ////////////////////////////////////////////////////////////////////

	private static File createBackupFile(File file) {
		String backupPath = file.getPath();

		// Example: "a/conf.tsd" gives "a/conf_old.tsd", then "a/conf_old(1).tsd" and so on; a path
		// with no dot gets the suffix at the end.
		int suffixStart = backupPath.lastIndexOf('.');

		if (suffixStart == -1) {
			suffixStart = backupPath.length();
		}

		String prefix = backupPath.substring(0, suffixStart);
		String suffix = backupPath.substring(suffixStart);

		File backupFile = new File(prefix + BACKUP_SUFFIX + suffix);
		int i = 0;
		// After 1000 tries the last name is used even if it exists.
		while (backupFile.exists() && i++ < 1000) {
			backupFile = new File(prefix + BACKUP_SUFFIX + "(" + i + ")"
					+ suffix);
		}

		logger.info("Backup configuration to: " + backupFile.getPath());

		if (FileHelper.moveFile(file, backupFile)) {
			return backupFile;
		}

		logger
				.info("Failed to backup configuration to: "
						+ backupFile.getPath());

		return null;
	}

	private static void revertBackupFile(File backupFile) {
		String backupPath = backupFile.getPath();

		// The last "_old" and any "(n)" right after it are removed, so "conf_old(2).tsd" restores
		// to "conf.tsd".
		int removeIndex = backupPath.lastIndexOf(BACKUP_SUFFIX);
		if (removeIndex != -1) {
			String prefix = backupPath.substring(0, removeIndex);
			String suffix = backupPath.substring(removeIndex
					+ BACKUP_SUFFIX.length());
			suffix = suffix.replaceFirst("^\\(\\d+\\)", "");

			File file = new File(prefix + suffix);
			logger.info("Restore configuration to: " + file.getPath());

			if (!FileHelper.moveFile(backupFile, file)) {
				logger.info("Failed to restore configuration to: "
						+ file.getPath());
			}
		}
	}

	/**
	 * This instance setter changes the static rules used by every conversion.
	 */
	public void setConversionRules(List<FileConversionRule> conversionRules) {
		FileVersionControl.conversionRules = conversionRules;
	}

}
