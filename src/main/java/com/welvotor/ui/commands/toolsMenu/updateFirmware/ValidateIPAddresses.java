/*
 * A task that checks whether every in-service box's IP address lies in the same subnet as the
 * default gateway. It downloads the system config to a temporary file and opens it as an offline
 * system, using the connected firmware version. It then reads the mask, the gateway and each box's
 * address from that copy. Any mismatch fails the task with an HTML-style list of the offending
 * boxes.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.comm.api.TSSystem;
import com.welvotor.comm.api.TSSystemsManager;
import com.welvotor.comm.api.TSSystemsManagerImpl;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.Constants;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.FileTransferEntry;
import com.welvotor.data.impl.SystemDataManagerImpl;
import com.welvotor.phoenix.common.Task;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ValidateIPAddresses extends Task {

	private CommunicationManager communicationManager;
	private static final String IN_SERVICE = "IN_SERVICE";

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
			DataManager dataManager = communicationManager.getDataManager();
			// Box addresses are read from the downloaded copy through offlineManager, but whether
			// a box is in service is read from the live dataManager.
			File temp = File.createTempFile("TS_TMP_CFG", null);
			FileTransferEntry fileEntry = new FileTransferEntry("/db/System/config", temp);
			dataManager.download(fileEntry);
			TSSystem connectedSystem = communicationManager.getConnectedSystem();
			int majorVer = connectedSystem.getFWMajorVersion();
			int minorVer = connectedSystem.getFWMinorVersion();
			TSSystemsManager systemManager = TSSystemsManagerImpl.getSystemsManager();
			TSSystem offlineSystem = systemManager.createOfflineSystem(temp.getAbsolutePath(), majorVer, minorVer);
			DataManager offlineManager = new SystemDataManagerImpl(offlineSystem, null);
			Map<Integer, String> invalidIPAddresses = new HashMap<Integer, String>();
			//compare masked ip addresses
			String subnetMaskStr = offlineManager.get("/db/System/ipConfig/subnetMask");
			String defaultGatewayStr = offlineManager.get("/db/System/ipConfig/defaultGateway");
			long subnetMask = ipAddressToLong(subnetMaskStr);
			long defaultGateway = ipAddressToLong(defaultGatewayStr);
			long maskedGateway = subnetMask & defaultGateway;

			// The range runs from MIN_BOX to MAX_BOX inclusive, and boxes that are not IN_SERVICE
			// are skipped.
			for (int i = Constants.MIN_BOX; i <= Constants.MAX_BOX; i++) {
				if (!isBoxActive(dataManager, i)) {
					continue;
				}
				String ipAddressStr = offlineManager.get("/db/System/ipConfig/box[" + i + "]/ipAddress");
				long ipAddress = ipAddressToLong(ipAddressStr);
				long maskedIPAddress = subnetMask & ipAddress;
				if (maskedGateway != maskedIPAddress) {
					invalidIPAddresses.put(i, ipAddressStr);
				}
			}

			if (!invalidIPAddresses.isEmpty()) {
				StringBuilder builder = new StringBuilder();
				builder.append(getMessage("ipconfiguration.subnetMask.label"));
				builder.append(" ");
				builder.append(subnetMaskStr);
				builder.append("<br>");
				builder.append(getMessage("ipconfiguration.defaultGateway"));
				builder.append(" ");
				builder.append(defaultGatewayStr);
				builder.append("<br>");
				for (Integer boxId : invalidIPAddresses.keySet()) {
					// Message keys use the box id minus one, while the config paths use the box id
					// itself. The order of the listed boxes follows HashMap iteration.
					builder.append(getMessage("ipconfiguration.box[" + (boxId - 1)	+ "].ipAddress.label"));
					builder.append(" ");
					builder.append(invalidIPAddresses.get(boxId));
					builder.append("<br>");
				}
				// Strips the final four-character "<br>" so the message does not end with a line
				// break. This branch only runs when at least one box was listed.
				builder.setLength(builder.length() - 4);
				appendError("ValidateIPAddresses.invalidIPAddresses", builder.toString());
				return TaskStatus.FAILED;
			} else {
				appendInfo("ValidateIPAddresses.successful");
				return TaskStatus.DONE;
			}
		} catch (Exception e) {
			appendError("ValidateIPAddresses.unknownError", e);
			return TaskStatus.FAILED;
		}
	}

	private static final Long ipAddressToLong(String ipAddress) throws Exception {
		String[] parts = ipAddress.split("\\.");
		long longValue = 0;
		for (String part : parts) {
			long partValue = Long.parseLong(part);
			longValue <<= 8;
			longValue += partValue;
		}
		return longValue;
	}

	private boolean isBoxActive(DataManager dataManager, int boxId) throws TSDataAccessException {
		String state = dataManager.get("/db/platform/box[" + boxId + "]/operState");
		return IN_SERVICE.equals(state);
	}

}
