/*
 * Exposes two auto attendant settings through getters and setters that pass straight to value
 * holders, which the constructor binds to paths under the given context; the class keeps no values
 * of its own.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableMilliseconds;
import com.welvotor.model.type.ValueHolder;

/**
 * System-wide auto attendant settings, bound to /db/System/autoAttendant.
 */
public class SystemAutoAttendant {

    private final ValueHolder<Long> fallThroughTime;
    private final ValueHolder<Boolean> disableTransferPrompts;

    public SystemAutoAttendant(Context context) {
        // Kept as a Long through a LoadableMilliseconds holder, while the transfer prompt flag
        // goes through a LoadableBoolean.
        fallThroughTime = new LoadableMilliseconds(context, "/db/System/autoAttendant/fallThroughTime");
        disableTransferPrompts = new LoadableBoolean(context, "/db/System/autoAttendant/disableTransferPrompts");
    }

    public Long getFallThroughTime() {
        return fallThroughTime.getValue();
    }

    public void setFallThroughTime(Long fallThroughTime) {
        this.fallThroughTime.setValue(fallThroughTime);
    }

    public Boolean getDisableTransferPrompts() {
        return disableTransferPrompts.getValue();
    }

    public void setDisableTransferPrompts(Boolean disableTransferPrompts) {
        this.disableTransferPrompts.setValue(disableTransferPrompts);
    }
}
