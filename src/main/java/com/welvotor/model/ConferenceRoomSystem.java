/*
 * System-wide conference room settings: an enabled flag and a display name. They are held
 * statically without a context and loaded from /db/conferenceRoom/System with one. applyDefaults
 * resets both.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

public class ConferenceRoomSystem extends WeakChangeSupport implements Defaultable {

    private final Context context;

    private final ValueHolder<Boolean> enabled;
    private final ValueHolder<String> displayName;

    public ConferenceRoomSystem() {
        this.context = null;

        // enabled starts false so that isEnabled can unbox it before anything is set.
        this.enabled = new StaticValue<Boolean>(false);
        this.displayName = new StaticValue<String>();
    }

    public ConferenceRoomSystem(Context context) {
        this.context = context;

        // These holders get only a context and a path, with no owner or property name.
        enabled = new LoadableBoolean(context, "/db/conferenceRoom/System/enabled");
        displayName = new LoadableString(context, "/db/conferenceRoom/System/displayName");
    }

    public boolean isEnabled() {
        return enabled.getValue();
    }

    public void setEnabled(boolean enabled) {
        this.enabled.setValue(enabled);
    }

    public String getDisplayName() {
        return displayName.getValue();
    }

    public void setDisplayName(String displayName) {
        this.displayName.setValue(displayName);
    }

    public void applyDefaults() {
        enabled.defaultValue();
        displayName.defaultValue();
    }
}
