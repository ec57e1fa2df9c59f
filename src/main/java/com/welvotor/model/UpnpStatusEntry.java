/*
 * Holds one UPnP status entry of six fields, description, external and internal ports, internal
 * IP, protocol and state, each in a holder bound to a path under the entry node. Every getter
 * catches any exception from its holder and returns a fallback, empty string for text and 0 for
 * ports, while setters forward straight to the holder with no such guard.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class UpnpStatusEntry {
    private final ValueHolder<String> description;
    private final ValueHolder<Integer> externalPort;
    private final ValueHolder<String> internalIP;
    private final ValueHolder<Integer> internalPort;
    private final ValueHolder<String> protocol;
    private final ValueHolder<String> state;
    
    /**
     * Every instance uses the same paths, so which entry is read depends only on the context
     * passed in.
     */
    public UpnpStatusEntry(Context context) {
        this.description = new LoadableString(context, "/db/upnpStatus/entry/description");
        this.externalPort = new LoadableInteger(context, "/db/upnpStatus/entry/externalPort");
        this.internalIP = new LoadableString(context, "/db/upnpStatus/entry/internalIP");
        this.internalPort = new LoadableInteger(context, "/db/upnpStatus/entry/internalPort");
        this.protocol = new LoadableString(context, "/db/upnpStatus/entry/protocol");
        this.state = new LoadableString(context, "/db/upnpStatus/entry/state");
    }

    /**
     * Each string getter follows this pattern: any exception from the holder becomes an empty
     * string.
     */
    public String getDescription() {
        try {
            return description.getValue();
        } catch (Exception e) {
            return "";
        }
    }
    
    public void setDescription(String description) {
            this.description.setValue(description);
    }

    /**
     * A failed port read returns 0, the same value a stored port of zero would give.
     */
    public Integer getExternalPort() {
        try {
            return externalPort.getValue();
        } catch (Exception e) {
            return 0;
        }
    }
    
    public void setExternalPort(Integer externalPort) {
            this.externalPort.setValue(externalPort);
    }

    public String getInternalIP() {
        try {
            return internalIP.getValue();
        } catch (Exception e) {
            return "";
        }
    }
    
    public void setInternalIP(String internalIP) {
            this.internalIP.setValue(internalIP);
    }

    public Integer getInternalPort() {
        try {
            return internalPort.getValue();
        } catch (Exception e) {
            return 0;
        }
    }
    
    public void setInternalPort(Integer internalPort) {
            this.internalPort.setValue(internalPort);
    }

    public String getProtocol() {
        try {
            return protocol.getValue();
        } catch (Exception e) {
            return "";
        }
    }
    
    public void setProtocol(String protocol) {
            this.protocol.setValue(protocol);
    }

    public String getState() {
        try {
            return state.getValue();
        } catch (Exception e) {
            return "";
        }
    }
    
    public void setState(String state) {
            this.state.setValue(state);
    }
}
