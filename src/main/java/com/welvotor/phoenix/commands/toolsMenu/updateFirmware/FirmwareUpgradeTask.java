/*
 * Plans one firmware upgrade from a TFL package. The constructor reads the package and its target
 * version, and process compares each persistent entry against the connected system and queues
 * child tasks instead of uploading anything itself. Entries whose CRC differs go into an inserted
 * group: uploads, a clone task, an optional reboot and a CRC check. When the upgrade crosses the
 * minimum comm version boundary, entries that are neither firmware nor boot block go into an
 * appended group with its own clone, reboot and CRC check. The task fails when no entry lands in
 * the inserted group.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.TaskListener;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.data.impl.FileTransferEntry;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.util.FirmwareUpgradeHelper;
import com.welvotor.phoenix.util.WelvoTorVersionControl;
import com.welvotor.phoenix.util.tfl.TFLFile;
import com.welvotor.phoenix.util.tfl.TFLFileEntry;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FirmwareUpgradeTask extends Task {
    
    private static final WelvoTorVersionControl versionControl = new WelvoTorVersionControl();
    
    private UpgradeFirmwareTaskDialog dialog;
    private CommunicationManager communicationManager;
    /**
     * Filled in by process from the system properties; targetVersion and its string keep -1 and
     * the placeholder when the package cannot be parsed.
     */
    private int currentVersion = -1;
    private String targetVersionStr = "xx.xx.xxx";
    private int targetVersion = -1;
    private File file;
    private TFLFile tflFile;
    private boolean autoReboot;
    private TaskListener childTaskListener;
    
    public FirmwareUpgradeTask(
            CommunicationManager communicationManager, 
            UpgradeFirmwareTaskDialog dialog, 
            TaskListener taskListener, 
            String file,
            boolean autoReboot) {
        this.communicationManager = communicationManager;
        this.dialog = dialog;
        this.childTaskListener = taskListener;
        this.autoReboot = autoReboot;
        this.file = new File(file);
        
        // A parse failure is only logged, so construction always succeeds; tflFile then stays null
        // and process ends in its outer catch, reporting the file as invalid.
        try {
            this.tflFile = new TFLFile(file);
            this.targetVersionStr = this.tflFile.getFirmwareVersionString();
            this.targetVersion = this.tflFile.getFirmwareVersion();
        } catch (Exception e) {
            logger.error("Could not extract version from file", e);
        }
    }
    
    public String getName() {
        return getMessage("InitialFirmwareUpgradeTask.label", targetVersionStr, file.getName());
    }
    
    /**
     * Only systems reporting firmware above 612000 are asked; the command's response is turned
     * into a boolean through the BOOLEAN access type, and older systems count as not mixed.
     */
    private boolean isMixedNetwork(TSProperties properties) throws TSDataAccessException {
        if (properties.getFirmwareVersionAsInt() > 612000) {
            CommandEntry cmdEntry = new CommandEntry("/db/platform/isMixedNetworkCommand");
            communicationManager.getDataManager().execute(cmdEntry);
            return DataAccessType.BOOLEAN.translateValueForModel(cmdEntry.getPath(), cmdEntry.getResponse()).booleanValue();
        }
        return false;
    }
    
    public Task.TaskStatus process() {
        try {
            TSProperties properties;
            try {
                properties = TSPropertiesLoader.getSystemProperties(communicationManager);
                currentVersion = properties.getFirmwareVersionAsInt();
            } catch (TSDataAccessException e) {
                appendError("InitialFirmwareUpgradeTask.error", e);
                return Task.TaskStatus.FAILED;
            }
            appendInfo("InitialFirmwareUpgradeTask.label", targetVersionStr, file.getName());
            List<TFLFileEntry> files = tflFile.getFiles();
            boolean initialUpdatesRequired = false;
            // True exactly when one of the two versions meets the minimum comm version and the
            // other does not, since negating both sides keeps the inequality; a current version
            // meeting it and a target that does not gives true, both meeting it gives false.
            boolean configWipedOnUpgrade = !versionControl.isMinimumCommVersion(currentVersion) != !versionControl.isMinimumCommVersion(targetVersion);
            boolean isMixedNetwork = isMixedNetwork(properties);
            boolean insertReboot = false;
            boolean appendReboot = false;
            HashMap<String, String> insertCRCMap = new HashMap<String, String>();
            HashMap<String, String> appendCRCMap = new HashMap<String, String>();
            // Each clone task collects the transfer entries of its group and is queued only if it
            // received any.
            CloneTask insertCloneTask = new CloneTask(communicationManager);
            insertCloneTask.addTaskListener(childTaskListener);
            CloneTask appendCloneTask = new CloneTask(communicationManager);
            appendCloneTask.addTaskListener(childTaskListener);
            
            int connectedBox = TSPropertiesLoader.getSystemProperties(communicationManager).getConnectedBox();
            for(TFLFileEntry entry : files) {
                if(entry.isPersistant()) {
                    String crcPath = entry.getSystemCRCPath(connectedBox);
                    String crc;
                    // Under a config wipe, configuration entries are deferred to the appended
                    // group without reading the system CRC; on a mixed network they are dropped
                    // instead.
                    if(configWipedOnUpgrade && !(entry.isFirmware() || entry.isBootBlock())) {
                        if(isMixedNetwork)
                            continue;
                        
                        FileTransferEntry transferEntry = FirmwareUpgradeHelper.getFileTransferEntry(entry);
                        Task t = new UploadFileTask(communicationManager, transferEntry);
                        appendTask(t);
                        if(entry.isRebootRequired()) {
                            appendCRCMap.put(crcPath, entry.getCRC());
                        }
                        // The appended reboot follows the target version's always-reboot rule,
                        // while the inserted reboot below follows the current version's.
                        appendReboot = appendReboot || entry.isRebootRequired() || FirmwareUpgradeHelper.isUpgradeRebootAlwaysRequired(targetVersion);
                        appendCloneTask.addCloningEntry(transferEntry);
                        continue;
                    }
                    // The system CRC is read from the per-box path and logged beside the package
                    // CRC.
                    crc = communicationManager.getDataManager().get(crcPath);
                    appendInfo("InitialFirmwareUpgradeTask.checkCRC", entry.getSystemFilePath(), crc, entry.getCRC());
                    
                    // Only entries whose CRC does not match are uploaded; this is the only place
                    // initialUpdatesRequired becomes true.
                    if(!entry.doesCRCMatch(crc) && (!configWipedOnUpgrade || entry.isFirmware() || entry.isBootBlock())) {
                        FileTransferEntry transferEntry = FirmwareUpgradeHelper.getFileTransferEntry(entry);
                        Task t = new UploadFileTask(communicationManager, transferEntry);
                        t.addTaskListener(childTaskListener);
                        insertTask(t);
                        // Expected CRCs are recorded, keyed by system CRC path, only for entries
                        // that need a reboot, so VerifyCRCsTask checks them after it.
                        if(entry.isRebootRequired()) {
                            insertCRCMap.put(crcPath, entry.getCRC());
                        }
                        insertReboot = insertReboot || entry.isRebootRequired() || FirmwareUpgradeHelper.isUpgradeRebootAlwaysRequired(currentVersion);
                        initialUpdatesRequired = true;
                        insertCloneTask.addCloningEntry(transferEntry);
                    }
                }
            }
            // Deferred configuration entries do not count, so a package whose firmware and boot
            // block already match fails as already loaded.
            if(!initialUpdatesRequired) {
                appendError("InitialFirmwareUpgradeTask.alreadyLoaded");
                return Task.TaskStatus.FAILED;
            }
            
            if(insertCloneTask.hasCloningEntries()) {
                insertTask(insertCloneTask);
            }
            
            
            if(insertReboot) {
                // Only this reboot is told whether configuration is wiped; the CRC check against
                // the active boxes is queued only when some rebooting entry was recorded.
                Task rebootTask = new RebootTask(communicationManager, dialog, autoReboot, configWipedOnUpgrade);
                rebootTask.addTaskListener(childTaskListener);
                insertTask(rebootTask);
                if(!insertCRCMap.isEmpty())
                    insertTask(new VerifyCRCsTask(communicationManager, insertCRCMap, properties.getActiveBoxes()));
            }
            
            if(appendCloneTask.hasCloningEntries()) {
                appendTask(appendCloneTask);
            }
            
            if(appendReboot) {
                Task rebootTask = new RebootTask(communicationManager, dialog, autoReboot);
                rebootTask.addTaskListener(childTaskListener);
                appendTask(rebootTask);
                if(!appendCRCMap.isEmpty())
                    appendTask(new VerifyCRCsTask(communicationManager, appendCRCMap, properties.getActiveBoxes()));
            }

            return Task.TaskStatus.DONE;
        }catch(Exception e) {
            // Any other exception here, including one caused by an unreadable package, reports the
            // file as invalid.
            appendError("InitialFirmwareUpgradeTask.invalidFile", e, file.getName());
            return Task.TaskStatus.FAILED;
        }
    }
}
