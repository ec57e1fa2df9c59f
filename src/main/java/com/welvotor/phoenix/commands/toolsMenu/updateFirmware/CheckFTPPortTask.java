/*
 * Confirms that two FTP endpoints stored in the device database accept TCP connections. It opens
 * and immediately closes a socket to each one in turn, and tries the second only after the first
 * succeeds.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;

import java.net.Socket;

public class CheckFTPPortTask extends Task {
	private CommunicationManager communicationManager;

	/**
	 * Constructor.
	 */
	public CheckFTPPortTask(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public String getName() {
		return getMessage("CheckFTPPortTask.label");
	}
	
	public TaskStatus process() {
		// Declared outside the try so that the error message names the last host string read. It
		// stays empty if the first read fails.
		String host = "";
		try {
			DataManager dataManager = communicationManager.getDataManager();
			host = dataManager.get("/db/System/ipConfig/ftpServerHostInfo");
			appendInfo("CheckFTPPortTask.info", host);
			// The value is expected as host:port; for example, "name:21" gives ip "name" and port
			// 21. A missing colon or a non-numeric port throws, and the task ends as FAILED.
			String ip = host.split(":")[0];
			int port = Integer.parseInt(host.split(":")[1]);
			
			Socket soc = new Socket(ip, port);
			soc.close();
			appendInfo("CheckFTPPortTask.successful", host);
			
			host = dataManager.get("/db/System/ipConfig/ftpServerHostDataInfo");
			appendInfo("CheckFTPPortTask.info", host);
			ip = host.split(":")[0];
			port = Integer.parseInt(host.split(":")[1]);
			
			soc = new Socket(ip, port);
			soc.close();
			appendInfo("CheckFTPPortTask.successful", host);
			return TaskStatus.DONE;
		} catch (Exception e) {
			appendError("CheckFTPPortTask.error", e, host);
			return TaskStatus.FAILED;
		}
	}
}
