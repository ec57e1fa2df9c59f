/*
 * Holds the settings of one IP extension as a plain bean: handset id, IP and MAC address,
 * location, credentials, registration state and time zone. The system time zone is a static field
 * shared by every instance, so calling setSystemTimezone on any one object changes what all of
 * them report. getTimezone chooses between that shared zone and the instance's own zone based on
 * location.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.model.TimeZoneLibrary;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class IPExtensionDetails {
    /**
     * Looked up when each instance is created, so the application services locator must be ready
     * before any IPExtensionDetails is built.
     */
    private MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services()
            .getService(MessageSourceAccessor.class);

    public enum Location {
        LOC_INTERNAL, LOC_EXTERNAL, LOC_BOTH
    }

    /**
     * Starts null until a handset id is set; ExtensionView groups these ids per MAC address for
     * RTX_3080 handsets.
     */
    private Integer handsetId = null;
    private String ipAddress = "";
    private Location location = Location.LOC_INTERNAL;
    private String macAddress = "";
    private String password = "";
    private boolean registered;
    private static TimeZoneLibrary systemTimezone;
    private TimeZoneLibrary timezone;
    private String userName = "";

    public Integer getHandsetId() {
        return handsetId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public Location getLocation() {
        return location;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getPassword() {
        return password;
    }

    public boolean getRegistered() {
        return registered;
    }

    private String getMessage(String key) {
        return messageSource.getMessage(key);
    }

    public String getRegisteredString() {
        // Returns the localized text for the REGISTERED_YES or REGISTERED_NO key.
        return registered ? getMessage("REGISTERED_YES") : getMessage("REGISTERED_NO");
    }

    public final TimeZoneLibrary getSystemTimezone() {
        return systemTimezone;
    }

    public TimeZoneLibrary getTimezone() {
        // Only LOC_EXTERNAL uses the instance's own zone. LOC_INTERNAL and LOC_BOTH report the
        // shared system zone, whatever setTimezone stored.
        if (Location.LOC_EXTERNAL != location)
            return systemTimezone;
        return timezone;
    }

    public String getUserName() {
        return userName;
    }

    public void setHandsetId(Integer handsetId) {
        this.handsetId = handsetId;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void setRegisteredString(String s) {
    }

    public final void setSystemTimezone(TimeZoneLibrary systemTimezone) {
        IPExtensionDetails.systemTimezone = systemTimezone;
    }

    public void setTimezone(TimeZoneLibrary timezone) {
        if (Location.LOC_EXTERNAL != location)
            this.timezone = systemTimezone;
        this.timezone = timezone;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
