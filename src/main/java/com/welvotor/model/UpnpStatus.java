/*
 * Groups the UPnP status entries with a single system status string, both read through the shared
 * context. The entry list is built once in the constructor and returned as is by its getter.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.util.ModelHelper;

import java.util.List;

public class UpnpStatus {
    private final List<UpnpStatusEntry> entry;
    private final ValueHolder<String> systemStatus;
    
    public UpnpStatus(Context context) {
        this.entry = ModelHelper.createList(context, "/db/upnpStatus/entry", UpnpStatusEntry.class);
        this.systemStatus = new LoadableString(context, "/db/upnpStatus/systemStatus");
    }

    public List<UpnpStatusEntry> getEntry() {
            return entry;
    }

    /**
     * A failed read yields an empty string, so callers cannot tell a failure from a stored empty
     * value.
     */
    public String getSystemStatus() {
        try {
            return systemStatus.getValue();
        } catch (Exception e) {
            return "";
        }
    }
    
    public void setSystemStatus(String systemStatus) {
            this.systemStatus.setValue(systemStatus);
    }
}
