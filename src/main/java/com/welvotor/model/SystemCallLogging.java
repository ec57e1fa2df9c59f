/*
 * Wraps five call-logging settings, each a final ValueHolder built in the constructor from the
 * Context and a path under the callLogging node. Getters and setters only forward to the matching
 * holder, so the holder types decide how each value is read and written.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableDate;
import com.welvotor.model.type.LoadableEnumList;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

import java.util.Date;
import java.util.List;

public class SystemCallLogging {

    private final ValueHolder<List<DayOfWeek>> daysToSend;
    private final ValueHolder<String> emailAddress;
    private final ValueHolder<Boolean> emailEnabled;
    private final ValueHolder<Date> timeToSend;
    private final ValueHolder<String> typeLocation;

    public SystemCallLogging(Context context) {
        // The enum class object is handed over so the list holder can work with DayOfWeek
        // constants; with no java.time import, DayOfWeek here resolves to the type in this
        // package.
        daysToSend = new LoadableEnumList<>(context, "/db/System/callLogging/daysToSend", DayOfWeek.class);
        emailAddress = new LoadableString(context, "/db/System/callLogging/emailAddress");
        emailEnabled = new LoadableBoolean(context, "/db/System/callLogging/emailEnabled");
        // The pattern uses Java date-pattern letters: an unpadded 12-hour hour, minutes, seconds
        // and an AM/PM marker, as in 2:05:00 PM.
        timeToSend = new LoadableDate(context, "/db/System/callLogging/timeToSend", "h:mm:ss a");
        typeLocation = new LoadableString(context, "/db/System/callLogging/typeLocation");
    }

    public List<DayOfWeek> getDaysToSend() {
        return daysToSend.getValue();
    }

    /**
     * Passes the caller's list to the holder without copying or checking it here.
     */
    public void setDaysToSend(List<DayOfWeek> daysToSend) {
        this.daysToSend.setValue(daysToSend);
    }

    public String getEmailAddress() {
        return emailAddress.getValue();
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress.setValue(emailAddress);
    }

    public Boolean getEmailEnabled() {
        return emailEnabled.getValue();
    }

    public void setEmailEnabled(Boolean emailEnabled) {
        this.emailEnabled.setValue(emailEnabled);
    }

    public Date getTimeToSend() {
        return timeToSend.getValue();
    }

    public void setTimeToSend(Date timeToSend) {
        this.timeToSend.setValue(timeToSend);
    }

    public String getTypeLocation() {
        return typeLocation.getValue();
    }

    public void setTypeLocation(String typeLocation) {
        this.typeLocation.setValue(typeLocation);
    }
}
