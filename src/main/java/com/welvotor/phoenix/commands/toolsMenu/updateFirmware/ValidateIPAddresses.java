/*
 * Checks that every in-service box has an IP address in the same subnet as the default gateway. It
 * downloads the system config to a temporary file and opens it as an offline system using the
 * connected system's firmware version. The subnet mask, gateway and box addresses come from that
 * offline copy, while each box's operational state is read from the live data manager. Mismatching
 * boxes are listed in an HTML error message and the task fails; otherwise it logs success. Any
 * exception also yields FAILED.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.comm.api.TSSystem;
import com.welvotor.comm.api.TSSystemsManager;
import com.welvotor.comm.api.TSSystemsManagerImpl;
import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.FileTransferEntry;
import com.welvotor.phoenix.data.impl.SystemDataManagerImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ValidateIPAddresses extends Task {
    private static final String IN_SERVICE = "IN_SERVICE";

    private CommunicationManager communicationManager;

    public ValidateIPAddresses(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    @Override
    public String getName() {
        return getMessage("ValidateIPAddresses.label");
    }

    @Override
    public TaskStatus process() {
        try {
            DataManager dataManager = this.communicationManager.getDataManager();

            // Download the current config file from the system
            File temp = File.createTempFile("TS_TMP_CFG", null);
            FileTransferEntry fileEntry = new FileTransferEntry("/db/System/config", temp);
            dataManager.download(fileEntry);

            // Load the file
            TSSystem connectedSystem = this.communicationManager.getConnectedSystem();
            int majorVer = connectedSystem.getFWMajorVersion();
            int minorVer = connectedSystem.getFWMinorVersion();

            // Create an offline system readonly manager
            TSSystemsManager systemManager = TSSystemsManagerImpl.getSystemsManager();
            // The offline system is built from the downloaded file with the connected system's
            // major and minor firmware version.
            TSSystem offlineSystem = systemManager.createOfflineSystem(temp.getAbsolutePath(), majorVer, minorVer);
            DataManager offlineManager = new SystemDataManagerImpl(offlineSystem, null);

            Map<Integer, String> invalidIPAddresses = new HashMap<Integer, String>();

            String subnetMaskStr = offlineManager.get("/db/System/ipConfig/subnetMask");
            String defaultGatewayStr = offlineManager.get("/db/System/ipConfig/defaultGateway");
            long subnetMask = ipAddressToLong(subnetMaskStr);
            long defaultGateway = ipAddressToLong(defaultGatewayStr);
            long maskedGateway = subnetMask & defaultGateway;

            // The box range is inclusive at both ends; only boxes whose live state is IN_SERVICE
            // are checked.
            for (int i = Constants.MIN_BOX; i <= Constants.MAX_BOX; i++) {
                if (isBoxActive(dataManager, i)) {
                    String ipAddressStr = offlineManager.get("/db/System/ipConfig/box[" + i + "]/ipAddress");
                    long ipAddress = ipAddressToLong(ipAddressStr);
                    long maskedIPAddress = subnetMask & ipAddress;

                    if (maskedGateway != maskedIPAddress) {
                        invalidIPAddresses.put(i, ipAddressStr);
                    }
                }
            }

            if (!invalidIPAddresses.isEmpty()) {
                StringBuilder builder = new StringBuilder();

                builder.append(getMessage("ipconfiguration.subnetMask.label")).append(" ").append(subnetMaskStr).append("<br>");
                builder.append(getMessage("ipconfiguration.defaultGateway")).append(" ").append(defaultGatewayStr).append("<br>");
                for (Integer boxId : invalidIPAddresses.keySet()) {
                    // The message key for each box uses boxId - 1, while the map value is the
                    // address string read for boxId.
                    builder.append(getMessage("ipconfiguration.box[" + (boxId - 1) + "].ipAddress.label")).append(" ").append(invalidIPAddresses.get(boxId)).append("<br>");
                }
                // Drop the trailing "<br>"
                builder.setLength(builder.length() - 4);

                appendError("ValidateIPAddresses.invalidIPAddresses", builder.toString());
                return TaskStatus.FAILED;
            }

            appendInfo("ValidateIPAddresses.successful");
        } catch (Exception e) {
            appendError("ValidateIPAddresses.unknownError", e);
            return TaskStatus.FAILED;
        }

        return TaskStatus.DONE;
    }

    private static final Long ipAddressToLong(String ipAddress) throws Exception {
        String[] parts = ipAddress.split("\\.");
        long longValue = 0;

        for (String part : parts) {
            long partValue = Long.parseLong(part);
            longValue = longValue << 8;
            longValue = (longValue) + partValue;
       }

       return Long.valueOf(longValue);
    }

    private boolean isBoxActive(DataManager dataManager, int boxId) throws TSDataAccessException {
        // Only an exact IN_SERVICE state counts; a null or any other state gives false.
        String state = dataManager.get("/db/platform/box[" + boxId + "]/operState");
        return IN_SERVICE.equals(state);
    }

}
