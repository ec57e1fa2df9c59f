/*
 * Exposes two administrator settings through getters and setters, each backed by a value holder
 * that the constructor binds to one path under the given context. Every get and set passes
 * straight to its holder, so the class keeps no copy of the values itself.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableEnumList;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

import java.util.List;

/**
 * The administrator's e-mail address and the events the system reports to it, bound to
 * /db/System/adminInfo.
 */
public class SystemAdminInfo {

    private final ValueHolder<String> emailAddress;
    private final ValueHolder<List<AdministratorObservedEvents>> observedEvents;

    public SystemAdminInfo(Context context) {
        emailAddress = new LoadableString(context, "/db/System/adminInfo/emailAddress");
        // The observed events are stored as a list of AdministratorObservedEvents constants,
        // loaded through the enum's class object.
        observedEvents = new LoadableEnumList<AdministratorObservedEvents>(context, "/db/System/adminInfo/observedEvents",
                AdministratorObservedEvents.class, true);
    }

    public String getEmailAddress() {
        return emailAddress.getValue();
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress.setValue(emailAddress);
    }

    public List<AdministratorObservedEvents> getObservedEvents() {
        return observedEvents.getValue();
    }

    public void setObservedEvents(List<AdministratorObservedEvents> observedEvents) {
        this.observedEvents.setValue(observedEvents);
    }
}
