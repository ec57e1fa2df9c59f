package com.welvotor.phoenix.util;

import LanmeRex.InputFileTypes.NoUnitsFoundException;
import LanmeRex.InputFileTypes.TSConfigConverter;

import com.welvotor.comm.api.TSSystem;
import com.welvotor.comm.api.TSSystemsManager;
import com.welvotor.comm.api.TSSystemsManagerImpl;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.FileDataManagerImpl;
import com.welvotor.phoenix.data.impl.SaveDefaultingErrorInterceptor;
import com.welvotor.phoenix.data.impl.SystemDataManagerImpl;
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
 * Detects the version of a configuration file and upgrades binary or older XML files to the
 * current format, keeping a backup that is restored on failure.
 */
public class FileVersionControl {

    private static final Log logger = LogFactory.getLog(FileVersionControl.class);

    public static enum FileVersion {
        FILE_VERSION_BINARY,
        FILE_VERSION_6_00,
        FILE_VERSION_6_10,
        FILE_VERSION_6_12,
        FILE_VERSION_6_20,
        FILE_VERSION_6_21,
        FILE_VERSION_7_10,
        FILE_VERSION_7_20,
        FILE_VERSION_7_20_V8,
        FILE_VERSION_7_30,
        FILE_VERSION_7_31,
        FILE_VERSION_UNKNOWN; // error

        /**
         * The number stored in the file is the enum ordinal, so reordering or inserting constants
         * changes how existing files are read; a non-numeric string throws NumberFormatException
         * and a negative one throws ArrayIndexOutOfBoundsException.
         */
        public static FileVersion getFileVersion(String versionStr) {
            int version = Integer.parseInt(versionStr);
            if (version < values().length) {
                return values()[version];
            }
            return FILE_VERSION_UNKNOWN;
        }
    }

    public static FileVersion getFileVersion(File configFile) {
        FileVersion version = FileVersion.FILE_VERSION_UNKNOWN;
        try {
            DataManager dataManager = new FileDataManagerImpl(configFile);
            dataManager.openSession();
            try {
                String versionStr = dataManager.get("/db/FileVersion");
                version = FileVersion.getFileVersion(versionStr);
            } catch (TSDataAccessException e) {
                version = FileVersion.FILE_VERSION_6_00;
            }
        } catch (Exception e) {
            logger.info("Failed to open config file as xml assuming binary");
            version = FileVersion.FILE_VERSION_BINARY;
        }
        return version;
    }

    public static boolean isConversionRequired(FileVersion version) {
        return version != CURRENT_VERSION;
    }

    public static void convertFile(FileVersion version, File configFile) throws Exception {
        if (version == FileVersion.FILE_VERSION_BINARY) {
            convertBinaryFile(configFile);
        } else if (version == FileVersion.FILE_VERSION_UNKNOWN) {
            throw new Exception("Unknown file version");
        } else {
            convertXMLFile(configFile);
        }
    }

    /**
     * Copies every non-empty value from the old document onto the same path in the new template;
     * paths missing from the template are dropped, and FileVersion is skipped so the template's
     * newer version stays.
     */
    private static void recursiveCopyNodes(Node root, Document doc) {
        if (root.getName().equals("FileVersion")) {
            return;
        }
        if (root.getText() != null && root.getText().length() > 0) {
            String path = root.getUniquePath();
            // Drops the old first service provider and moves sp[2] to sp[5] down by one slot; only
            // the first matching index is rewritten.
            if (path.contains("/db/VoIP/sys/sp[1]") && !path.contains("/db/VoIP/sys/sp[1]/")) {
                // the sp[1] element itself is not copied, only its children
                return;
            }
            // shift service provider indexes sp[2]..sp[5] down by one
            if (path.contains("/db/VoIP/sys/sp[2]")) {
                String pathCorrected = path.replace("/db/VoIP/sys/sp[2]", "/db/VoIP/sys/sp[1]");
                path = pathCorrected;
            } else if (path.contains("/db/VoIP/sys/sp[3]")) {
                String pathCorrected = path.replace("/db/VoIP/sys/sp[3]", "/db/VoIP/sys/sp[2]");
                path = pathCorrected;
            } else if (path.contains("/db/VoIP/sys/sp[4]")) {
                String pathCorrected = path.replace("/db/VoIP/sys/sp[4]", "/db/VoIP/sys/sp[3]");
                path = pathCorrected;
            } else if (path.contains("/db/VoIP/sys/sp[5]")) {
                String pathCorrected = path.replace("/db/VoIP/sys/sp[5]", "/db/VoIP/sys/sp[4]");
                path = pathCorrected;
            }

            Node node = doc.selectSingleNode(path);
            if (node != null) {
                node.setText(root.getText());
            }
        }
        // Children are visited even when the current node had no text, so values in nested
        // elements are still copied.
        List<Node> nodes = root.selectNodes("*");
        for (Node node : nodes) {
            recursiveCopyNodes(node, doc);
        }
    }

    private static List<FileConversionRule> conversionRules = null;
    
    private static void applyConversionRules(Document sourceDoc, Document targetDoc){
        if(conversionRules != null){
            for(FileConversionRule rule : conversionRules){
                rule.applyRule(sourceDoc, targetDoc);
            }
        }
    }
    
    /**
     * The original file is moved to a backup and replaced by the defaults template, then the old
     * values are copied onto that template before it is written back.
     */
    public static void convertXMLFile(File configFile) throws Exception {
        File backupFile = createBackupFile(configFile);
        if (backupFile != null) {
            boolean failed = false;
            FileHelper.copyFile(new File("ApplicationFiles/Data/newDefConfigFile.tsd"), configFile);

            SAXReader saxReader = new SAXReader();
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document backupDoc;
            Document targetDoc;

            try {
                // The backup may be zipped with a CONFIG entry; if it cannot be opened as a zip it
                // is parsed as plain XML.
                try (ZipFile zip = new ZipFile(backupFile)) {
                    ZipEntry entry = zip.getEntry(ZIP_ENTRY_NAME);
                    if (entry == null) {
                        String errorMsg = "Zip file doesn't contain a CONFIG entry";
                        logger.error(errorMsg);
                        throw new TSDataAccessException(errorMsg);
                    }
                    backupDoc = saxReader.read(zip.getInputStream(entry));
                } catch (IOException e) {
                    backupDoc = saxReader.read(backupFile);
                }

                targetDoc = saxReader.read(configFile);
            
                recursiveCopyNodes(backupDoc.getRootElement(), targetDoc);
            
                applyConversionRules(backupDoc, targetDoc);
            } catch (Exception e) {
                // As on a failed write, the backup is moved back over the default file.
                FileHelper.moveFile(backupFile, configFile);
                throw e;
            }
            
            logger.info("Saving document out to file " + configFile);
            OutputFormat format = OutputFormat.createPrettyPrint();

            XMLWriter writer = null;
            try {
                writer = new XMLWriter(new FileOutputStream(configFile), format);
                writer.write(targetDoc);
            } catch (Exception e) {
                logger.error("Failed saving document out to file " + configFile, e);
                failed = true;
            } finally {
                try {
                    // If the FileOutputStream constructor failed, writer is still null here; the
                    // resulting exception is swallowed by the empty catch.
                    writer.close();
                } catch (Exception e) {

                }
            }
            if (failed) {
                // On a failed write the backup is moved back over the partly written file before
                // the error is raised.
                FileHelper.moveFile(backupFile, configFile);
                throw new Exception("File conversion failed");
            }
        } else {
            throw new Exception("Could not create backup file");
        }
    }

    public static void convertBinaryFile(File configFile) throws Exception {
        File backupFile = createBackupFile(configFile);
        if (backupFile == null) {
            throw new Exception("Could not create backup file");
        }
        try {
            TSSystemsManager systemManager = TSSystemsManagerImpl.getSystemsManager();

            // Convert binary file to offline TSSystem
            String backupPath = backupFile.getAbsolutePath();
            TSSystem offlineSystem = null;
            try {
                offlineSystem = systemManager.createOfflineSystem(backupPath, false);
                TSConfigConverter.convertWrapper(offlineSystem.getWrapper());
            } catch (NoUnitsFoundException e) {
                throw e;
            } catch (Exception e) {
                logger.error("Failed file conversion...Trying the other way.", e);
                offlineSystem = systemManager.createOfflineSystem(backupPath, true);
            }

            // Convert TSSystem into DataManager
            DataManager dataManager = new SystemDataManagerImpl(offlineSystem, null);

            SaveDefaultingErrorInterceptor errorInterceptor = new SaveDefaultingErrorInterceptor();

            // Save DataManager into file
            boolean retryBackup;
            // Each failed save resets the reported bad values to defaults and tries again; the
            // loop ends when a save succeeds or nothing more can be defaulted.
            do {
                retryBackup = false;
                try {
                    errorInterceptor.clearErrors();
                    dataManager.addRequestErrorInterceptor(errorInterceptor);
                    dataManager.createBackupFile(configFile, null);
                } catch (TSDataAccessException e) {
                    logger.error("Failed to save changes", e);
                    // reset erroneous values to defaults and try again
                    if (errorInterceptor.wasErrorFound() && errorInterceptor.setErrorsToDefaults(dataManager)) {
                        retryBackup = true;
                    } else {
                        throw e;
                    }
                } finally {
                    // The interceptor is removed after every attempt so it is never registered
                    // twice on a retry.
                    dataManager.removeRequestErrorInterceptor(errorInterceptor);
                }
            } while (retryBackup);
        } catch (Exception e) {
            revertBackupFile(backupFile);
            throw e;
        }
    }

    private static final String BACKUP_SUFFIX = "_old";

    /**
     * Names the backup "name_old.ext", then "name_old(1).ext" and onward when that exists; after
     * 1000 tries the last name is used even if it exists.
     */
    private static File createBackupFile(File orig) {
        String origName = orig.getPath();
        int index = origName.lastIndexOf('.');
        if (index == -1) {
            index = origName.length();
        }
        String predicate = origName.substring(0, index);
        String extension = origName.substring(index);
        File backupFile = new File(predicate + BACKUP_SUFFIX + extension);

        int counter = 0;
        while (backupFile.exists() && counter++ < 1000) {
            backupFile = new File(predicate + BACKUP_SUFFIX + "(" + counter + ")" + extension);
        }

        logger.info("Backup configuration to: " + backupFile.getPath());
        if (FileHelper.moveFile(orig, backupFile)) {
            return backupFile;
        } else {
            logger.info("Failed to backup configuration to: " + backupFile.getPath());
            return null;
        }
    }

    private static void revertBackupFile(File backupFile) {
        String name = backupFile.getPath();
        // Undoes the naming from createBackupFile, "(n)" counter included, so a numbered backup is
        // moved back to the original path.
        int index = name.lastIndexOf(BACKUP_SUFFIX);
        if (index != -1) {
            String path = name.substring(0, index);
            String extension = name.substring(index + BACKUP_SUFFIX.length()).replaceFirst("^\\(\\d+\\)", "");

            File original = new File(path + extension);
            logger.info("Restore configuration to: " + original.getPath());
            if (!FileHelper.moveFile(backupFile, original)) {
                logger.info("Failed to restore configuration to: " + original.getPath());
            }
        }
    }

    // when this is updated change this to reflect last change/change set reason
    public static final FileVersion CURRENT_VERSION = FileVersion.FILE_VERSION_7_31;

    public final static String ZIP_ENTRY_NAME = "CONFIG";

    public void setConversionRules(List<FileConversionRule> conversionRules) {
        FileVersionControl.conversionRules = conversionRules;
    }
}
