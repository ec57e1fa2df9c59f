/*
 * Checks that the two FTP endpoints the system reports, the control host and the data host, accept
 * TCP connections. Each address is read as a "host:port" string, a socket is opened to it and
 * closed at once, and success is logged. The first failure stops the check.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.phoenix.common.Task;

import java.net.Socket;

public class CheckFTPPortTask extends Task {
    private CommunicationManager communicationManager;
    
    public CheckFTPPortTask(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }
    
    @Override
    public String getName() {
        return getMessage("CheckFTPPortTask.label");
    }

    @Override
    public TaskStatus process() {
        // Declared outside the try so the error message names the host that was last being
        // checked, or an empty string if the first read failed.
        String host = "";
        try {
            DataManager dataManager = communicationManager.getDataManager();
            host = dataManager.get("/db/System/ipConfig/ftpServerHostInfo");
            appendInfo("CheckFTPPortTask.info", host);
            // For example, "name:21" splits into host "name" and port 21. A value with no colon or
            // a non-numeric port throws and is caught below as a failure.
            String ip = host.split(":")[0];
            int port = Integer.parseInt(host.split(":")[1]);
            Socket socket = new Socket(ip, port);
            socket.close();
            appendInfo("CheckFTPPortTask.successful", host);
            
            host = dataManager.get("/db/System/ipConfig/ftpServerHostDataInfo");
            appendInfo("CheckFTPPortTask.info", host);
            ip = host.split(":")[0];
            port = Integer.parseInt(host.split(":")[1]);
            socket = new Socket(ip, port);
            socket.close();
            appendInfo("CheckFTPPortTask.successful", host);

            return TaskStatus.DONE;
        }
        catch (Exception e) {
            appendError("CheckFTPPortTask.error", e, host);
            return TaskStatus.FAILED;
        }
    }
}
