/*
 * A conference room entry holding its active flag, name, admin password, PIN-reset flag and
 * timeout. The holders are static without a context and bound to /db/conferenceRoom/entry with
 * one. Setting the admin password also sets the active flag, so a room is active exactly when its
 * last password set was non-empty.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

public class ConferenceRoomEntry extends WeakChangeSupport implements Defaultable {
    private final Context context;

    private final ValueHolder<Boolean> active;
    private final ValueHolder<String> name;
    private final ValueHolder<String> adminPassword;
    private final ValueHolder<Boolean> resetPINOnTerminate;
    private final ValueHolder<ConferenceRoomTimeout> timeout;

    public ConferenceRoomEntry() {
        this.context = null;

        // Both flags start false so that isActive can unbox them without a database.
        this.active = new StaticValue<Boolean>(false);
        this.name = new StaticValue<String>();
        this.adminPassword = new StaticValue<String>();
        this.resetPINOnTerminate = new StaticValue<Boolean>(false);
        this.timeout = new StaticValue<ConferenceRoomTimeout>();
    }

    public ConferenceRoomEntry(Context context) {
        this.context = context;

        active = new LoadableBoolean(context, "/db/conferenceRoom/entry/active", this, "active");
        name = new LoadableString(context, "/db/conferenceRoom/entry/name", this, "name");
        adminPassword = new LoadableString(context, "/db/conferenceRoom/entry/adminPassword", this, "adminPassword");
        resetPINOnTerminate = new LoadableBoolean(context, "/db/conferenceRoom/entry/resetPINOnTerminate", this, "resetPINOnTerminate");
        // Unlike the other holders, the timeout holder is not given this entry or a property name.
        timeout = new LoadableEnum<ConferenceRoomTimeout>(context, "/db/conferenceRoom/entry/timeout", ConferenceRoomTimeout.class, true);
    }

    public boolean isActive() {
        return active.getValue();
    }

    public void setActive(boolean active) {
        this.active.setValue(active);
    }

    public String getName() {
        return name.getValue();
    }

    public void setName(String name) {
        this.name.setValue(name);
    }

    public String getAdminPassword() {
        return adminPassword.getValue();
    }

    /**
     * The password is stored before the flag is changed. For example, "1234" activates the room
     * and "" deactivates it. A null password throws at isEmpty, after it has already been stored.
     */
    public void setAdminPassword(String adminPassword) {
        this.adminPassword.setValue(adminPassword);
        if (!adminPassword.isEmpty()) {
            setActive(true);
        } else {
            setActive(false);
        }
    }

    public Boolean getResetPINOnTerminate() {
        return resetPINOnTerminate.getValue();
    }

    public void setResetPINOnTerminate(Boolean resetPINOnTerminate) {
        this.resetPINOnTerminate.setValue(resetPINOnTerminate);
    }

    public ConferenceRoomTimeout getTimeout() {
        return timeout.getValue();
    }

    public void setTimeout(ConferenceRoomTimeout timeout) {
        this.timeout.setValue(timeout);
    }

    public void applyDefaults() {
        active.defaultValue();
        name.defaultValue();
        adminPassword.defaultValue();
        resetPINOnTerminate.defaultValue();
        timeout.defaultValue();
    }

    /**
     * Returns -1 without a context; otherwise the position comes from the context.
     */
    public int getId() {
        if (context == null)
            return -1;
        return context.getContext("/db/conferenceRoom/entry");
    }
}
