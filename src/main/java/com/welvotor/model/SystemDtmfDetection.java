/*
 * Holds two DTMF-detection timing settings, minOffTime and minOnTime, both kept as strings in
 * final ValueHolders and reached only through forwarding getters and setters.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class SystemDtmfDetection {

    private final ValueHolder<String> minOffTime;
    private final ValueHolder<String> minOnTime;

    public SystemDtmfDetection(Context context) {
        // Stored as strings, so no number parsing or range check happens in this class.
        minOffTime = new LoadableString(context, "/db/System/dtmfDetection/minOffTime");
        minOnTime = new LoadableString(context, "/db/System/dtmfDetection/minOnTime");
    }

    public String getMinOffTime() {
        return minOffTime.getValue();
    }

    public void setMinOffTime(String minOffTime) {
        this.minOffTime.setValue(minOffTime);
    }

    public String getMinOnTime() {
        return minOnTime.getValue();
    }

    public void setMinOnTime(String minOnTime) {
        this.minOnTime.setValue(minOnTime);
    }
}
