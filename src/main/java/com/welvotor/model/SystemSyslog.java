/*
 * Holds the main syslog server as a String and the output level as a SyslogOutputLevel enum, each
 * a final ValueHolder under the syslog node with forwarding accessors.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class SystemSyslog {

    private final ValueHolder<String> mainSyslogServer;
    private final ValueHolder<SyslogOutputLevel> outputLevel;

    public SystemSyslog(Context context) {
        mainSyslogServer = new LoadableString(context, "/db/System/syslog/mainSyslogServer");
        // The class object gives the holder the enum type; the server string gets no format check
        // here.
        outputLevel = new LoadableEnum<>(context, "/db/System/syslog/outputLevel", SyslogOutputLevel.class);
    }

    public String getMainSyslogServer() {
        return mainSyslogServer.getValue();
    }

    public void setMainSyslogServer(String mainSyslogServer) {
        this.mainSyslogServer.setValue(mainSyslogServer);
    }

    public SyslogOutputLevel getOutputLevel() {
        return outputLevel.getValue();
    }

    public void setOutputLevel(SyslogOutputLevel outputLevel) {
        this.outputLevel.setValue(outputLevel);
    }
}
