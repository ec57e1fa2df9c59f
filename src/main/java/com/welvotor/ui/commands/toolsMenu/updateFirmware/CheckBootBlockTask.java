/*
 * Checks whether the connected box already has the boot block from a given file, and queues the
 * work to load it if not. The file is parsed as a "BBLOCK" entry, and its CRC is compared with the
 * value the box reports. On a mismatch, process() inserts upload, clone, reboot and CRC-verify
 * tasks after itself and still returns DONE.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.phoenix.common.Task;
import com.welvotor.util.firmware.FirmwareUpgradeHelper;
import com.welvotor.phoenix.util.tfl.TFLFileEntry;

import java.util.HashMap;
import java.util.Map;

public class CheckBootBlockTask extends Task {
    private CommunicationManager communicationManager;
    private UpgradeFirmwareTaskDialog dialog;
    private boolean autoReboot;
    private String bootBlockPath;

    public CheckBootBlockTask(CommunicationManager communicationManager, UpgradeFirmwareTaskDialog dialog, boolean autoReboot, String bootBlockPath) {
        this.communicationManager = communicationManager;
        this.dialog = dialog;
        this.autoReboot = autoReboot;
        this.bootBlockPath = bootBlockPath;
    }

    @Override
    public String getName() {
        return getMessage("CheckBootBlockTask.label");
    }

    public TaskStatus process() {
        try {
            appendInfo("CheckBootBlockTask.label");
            // Parsing happens first, so an unreadable or malformed file fails the task before
            // anything is read from the box.
            TFLFileEntry entry = TFLFileEntry.parseFile("BBLOCK", bootBlockPath);
            
            ConfigurationDb db = communicationManager.getDataManager().getDb();
            int connectedBox = db.getSystem().getConnectedBox().getBoxId();
            
            // The CRC path depends on the connected box's id, so the comparison is always against
            // the box this client talks to.
            String crcPath = entry.getSystemCRCPath(connectedBox);
            String crc = communicationManager.getDataManager().get(crcPath);
            appendInfo("CheckBootBlockTask.checkCRC", entry.getSystemFilePath(), crc, entry.getCRC());
            // Any CRC that doesn't match, including a missing one, leads to the upload branch.
            if (!entry.doesCRCMatch(crc)) {
                appendInfo("CheckBootBlockTask.updateBootBlock", bootBlockPath, entry.getCRC());
                Task uploadTask = new UploadFileTask(communicationManager, FirmwareUpgradeHelper.getFileTransferEntry(entry));
                insertTask(uploadTask);
                insertTask(new CloneTask(communicationManager));
                insertTask(new RebootTask(communicationManager, dialog, autoReboot));
                
                // The verify step gets only this one path with its expected CRC, checked across
                // every active box once the box has rebooted.
                Map<String, String> crcMap = new HashMap<String, String>();
                crcMap.put(crcPath, entry.getCRC());
                insertTask(new VerifyCRCsTask(communicationManager, crcMap, db.getActiveBoxes()));
            }
            else {
                appendInfo("CheckBootBlockTask.alreadyLoaded");
            }
            return TaskStatus.DONE;
        }
        catch (Exception e) {
            appendError("CheckBootBlockTask.invalidFile", e, bootBlockPath);
            return TaskStatus.FAILED;
        }
    }
}
