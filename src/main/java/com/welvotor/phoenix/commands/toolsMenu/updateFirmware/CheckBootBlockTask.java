/*
 * Checks whether the connected box already holds the boot block image at bootBlockPath, and loads
 * it if not. It parses the local image, reads the CRC that the device reports for the connected
 * box and compares the two. When they differ, it inserts the tasks that upload, clone, reboot and
 * verify. Any exception along the way ends the task as FAILED with the invalid-file message.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.util.FirmwareUpgradeHelper;
import com.welvotor.phoenix.util.tfl.TFLFileEntry;

import java.util.HashMap;

public class CheckBootBlockTask extends Task {
	private CommunicationManager communicationManager;
	private UpgradeFirmwareTaskDialog dialog;
    private boolean autoReboot;
    private String bootBlockPath;
	
	/**
	 * Constructor.
	 */
	public CheckBootBlockTask(CommunicationManager communicationManager, UpgradeFirmwareTaskDialog dialog, boolean autoReboot, String bootBlockPath) {
		this.communicationManager = communicationManager;
        this.dialog = dialog;
        this.autoReboot = autoReboot;
        this.bootBlockPath = bootBlockPath; 
	}

	public String getName() {
		return getMessage("CheckBootBlockTask.label");
	}

	public TaskStatus process() {
		try {
			
            appendInfo("CheckBootBlockTask.label");
			// -- 
            // Check the boot block
	        // --
            TFLFileEntry entry = TFLFileEntry.parseFile("BBLOCK", bootBlockPath);
	        TSProperties properties = TSPropertiesLoader.getSystemProperties(communicationManager);
	        int connectedBox = properties.getConnectedBox();
	        
	        // The CRC path is derived for the connected box only. The same path is later the key
	        // that the verify task checks on every active box.
	        String crcPath = entry.getSystemCRCPath(connectedBox);
	        String crc = communicationManager.getDataManager().get(crcPath);
	        appendInfo("CheckBootBlockTask.checkCRC", entry.getSystemFilePath(), crc, entry.getCRC());
	        if(!entry.doesCRCMatch(crc)) {
	        	appendInfo("CheckBootBlockTask.updateBootBlock", bootBlockPath, entry.getCRC());
		        // The insert calls are made in this order: upload, clone, reboot, verify. dialog
		        // and autoReboot are passed through to RebootTask.
		        Task t = new UploadFileTask(communicationManager, FirmwareUpgradeHelper.getFileTransferEntry(entry));
				insertTask(t);
	            insertTask(new CloneTask(communicationManager));
				insertTask(new RebootTask(communicationManager, dialog, autoReboot));
                // The verify task gets exactly one expected CRC, keyed by the connected box's CRC
                // path, and checks it against all active boxes.
                HashMap<String, String> crcMap = new HashMap<String,String>();
                crcMap.put(crcPath, entry.getCRC());
			    insertTask(new VerifyCRCsTask(communicationManager, crcMap, properties.getActiveBoxes()));
            } else {
                appendInfo("CheckBootBlockTask.alreadyLoaded" );
            }
	        // DONE means only that the check ran. When an update was needed, the real work is done
	        // by the inserted tasks.
	        return TaskStatus.DONE;
		} catch(Exception e) {
			appendError("CheckBootBlockTask.invalidFile", e, bootBlockPath);
			return TaskStatus.FAILED;
		}
	}
}
