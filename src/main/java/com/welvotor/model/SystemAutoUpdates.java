/*
 * Groups three firmware auto-update settings: an on/off flag and two server strings. Each field is
 * a final ValueHolder created in the constructor from the shared Context and its own path under
 * the firmware node. Every getter and setter only forwards to getValue or setValue on that holder,
 * so this class keeps no copy of the values itself.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class SystemAutoUpdates {

    private final ValueHolder<Boolean> enable;
    private final ValueHolder<String> syslogServer;
    private final ValueHolder<String> tftpServer;

    public SystemAutoUpdates(Context context) {
        enable = new LoadableBoolean(context, "/db/System/autoUpdates/firmware/enable");
        syslogServer = new LoadableString(context, "/db/System/autoUpdates/firmware/syslogServer");
        tftpServer = new LoadableString(context, "/db/System/autoUpdates/firmware/tftpServer");
    }

    public Boolean getEnable() {
        return enable.getValue();
    }

    public void setEnable(Boolean enable) {
        this.enable.setValue(enable);
    }

    public String getSyslogServer() {
        return syslogServer.getValue();
    }

    public void setSyslogServer(String syslogServer) {
        this.syslogServer.setValue(syslogServer);
    }

    public String getTftpServer() {
        return tftpServer.getValue();
    }

    public void setTftpServer(String tftpServer) {
        this.tftpServer.setValue(tftpServer);
    }
}
