/*
 * Holds the system information shown in the about view: the running clock, current mode, last
 * configuration change, hardware versions, connection type, voicemail counts and country. As a
 * ChangeSupportModel that observes a RunningCalendar, it turns each clock update into a
 * "systemTime" property change. Voicemail setters add to running totals, so clearVoiceMailStats
 * must run before each new round of per-box calls. The last configuration change is a single Date
 * built from separate date and time setters.
 */
package com.welvotor.phoenix.about;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.model.ChangeSupportModel;
import com.welvotor.phoenix.scheduling.ModeEnum;
import com.welvotor.phoenix.scheduling.RunningCalendar;
import com.welvotor.phoenix.scheduling.RunningCalendarObserver;

import java.util.Calendar;
import java.util.Date;

public class About extends ChangeSupportModel implements
        RunningCalendarObserver {

    /**
     * Clock whose ticks arrive through systemTimeUpdated. It is null until setRunningCalendar is
     * called.
     */
    private RunningCalendar runningTime;

    private ModeEnum currentMode;
    
    /**
     * Single value behind the lastConfigChange, lastConfigDate and lastConfigTime properties.
     */
    private Date lastConfigChange = null;

    private String[] hardwareVersions;

    private String connectionType;

    private int newVoicemail;

    private int totalVoicemail;

    private TSCountryInformation countryInfo;

    private boolean fileConnection;

    public RunningCalendar getRunningCalendar() {
        return runningTime;
    }

    /**
     * Stops and detaches any previous calendar, then starts the new one before storing it and
     * registering this model as its observer. The argument must not be null, because start() is
     * called on it directly. Passing the calendar that is already set stops it, detaches it,
     * starts it again and attaches it again.
     */
    public void setRunningCalendar(RunningCalendar runningTime) {
        if (this.runningTime != null) {
            this.runningTime.stop();
            this.runningTime.removeSystemTimeObserver(this);
        }

        runningTime.start();

        this.runningTime = runningTime;
        this.runningTime.addSystemTimeObserver(this);
    }

    /**
     * Builds the version from the package's manifest attributes. A specification version "2.1" and
     * an implementation version "345" give "2.1.345". If either attribute is absent, it returns
     * "Dev Version".
     */
    public String getApplicationVersion() {
        Package pack = getClass().getPackage();
        if ((pack.getSpecificationVersion() != null)
                && (pack.getImplementationVersion() != null)) {
            return pack.getSpecificationVersion() + "."
                    + pack.getImplementationVersion();
        } else
            return "Dev Version";
    }

    /**
     * Ignores its argument, because the value always comes from the package in
     * getApplicationVersion.
     */
    public void setApplicationVersion(String applicationVersion) {
        return;
    }

    public ModeEnum getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(ModeEnum currentMode) {
        this.currentMode = currentMode;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    /**
     * Derived from countryInfo, so setCountryInfo must be called first. A country name N gives
     * "COUNTRY_N".
     */
    public String getRegion() {
        return "COUNTRY_" + countryInfo.getCountryName();
    }

    public void setRegion(String region) {
        return;
    }
    
    
    public TSCountryInformation getCountryInfo() {
        return countryInfo;
    }

    public void setCountryInfo(TSCountryInformation countryInfo) {
        this.countryInfo = countryInfo;
    }

    /**
     * Returns null while no calendar is attached.
     */
    public Date getSystemTime() {
        if (runningTime != null) {
            return runningTime.getCalendar().getTime();
        }
        return null;
    }

    /**
     * Copies the given Date into a Calendar and passes it to the running calendar with only the
     * HOUR_OF_DAY, MINUTE and SECOND field ids. Without a calendar, the call is ignored.
     */
    public void setSystemTime(Date time) {
        if (runningTime != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(time);
            runningTime
                    .updateFieldsFromDate(cal, Calendar.HOUR_OF_DAY,
                            Calendar.MINUTE, Calendar.SECOND);
        }
    }

    /**
     * Called by the running calendar. The new time is fired as "systemTime" with a null old value.
     */
    @Override
    public void systemTimeUpdated(Calendar newDate) {
        firePropertyChange("systemTime", null, newDate.getTime());
    }

    
    public Date getLastConfigChange() {
        return lastConfigChange;
    }

    public void setLastConfigChange(Date lastConfigChange) {
        this.lastConfigChange = lastConfigChange;
    }

    /**
     * Replaces only the year, month and day of lastConfigChange and keeps its time of day. If no
     * value exists yet, the time of day is taken from the current moment. A null argument changes
     * nothing.
     */
    public void setLastConfigDate(Date date) {
        if (date == null) {
            return;
        }
        
        //Set date fields
        Calendar old = Calendar.getInstance();
        Calendar newCal = Calendar.getInstance();
        if (lastConfigChange != null) {
            old.setTime(lastConfigChange);
        }
        newCal.setTime(date);

        old.set(Calendar.YEAR, newCal.get(Calendar.YEAR));
        old.set(Calendar.MONTH, newCal.get(Calendar.MONTH));
        old.set(Calendar.DATE, newCal.get(Calendar.DATE));
        
        
        // The event fires before the field is assigned, so listeners that read the getter during
        // the event still see the previous value.
        firePropertyChange("lastConfigChange", lastConfigChange, old.getTime());
        lastConfigChange = old.getTime();
    }

    public Date getLastConfigDate() {
        return lastConfigChange;
    }

    /**
     * Replaces only the clock part of lastConfigChange and keeps the day. Seconds and milliseconds
     * are set to zero. A null argument changes nothing.
     */
    public void setLastConfigTime(Date time) {
        if (time == null) {
            return;
        }
        
        //Set time fields
        Calendar old = Calendar.getInstance();
        Calendar newCal = Calendar.getInstance();
        if (lastConfigChange != null) {
            old.setTime(lastConfigChange);
        }
        newCal.setTime(time);

        // HOUR is the 12-hour field, so AM_PM must also be copied for the hour of day to come out
        // right. For example, HOUR 3 with PM gives hour of day 15.
        old.set(Calendar.HOUR, newCal.get(Calendar.HOUR));
        old.set(Calendar.MINUTE, newCal.get(Calendar.MINUTE));
        old.set(Calendar.SECOND, 0);
        old.set(Calendar.MILLISECOND, 0);
        old.set(Calendar.AM_PM, newCal.get(Calendar.AM_PM));
        
        firePropertyChange("lastConfigChange", lastConfigChange, old.getTime());
        lastConfigChange = old.getTime();
    }

    public Date getLastConfigTime() {
        return lastConfigChange;
    }

    public String[] getHardwareVersions() {
        return hardwareVersions;
    }

    public void setHardwareVersions(String[] hardwareVersions) {
        this.hardwareVersions = hardwareVersions;
    }

    public int getNewVoicemail() {
        return newVoicemail;
    }

    // Accumulates: called once per active box
    public void setNewVoicemail(int newVoicemail) {
        // For two active boxes reporting 2 and 3 new messages, the two calls leave 5.
        this.newVoicemail += newVoicemail;
    }

    public int getTotalVoicemail() {
        return totalVoicemail;
    }

    // Accumulates: called once per active box
    public void setTotalVoicemail(int totalVoicemail) {
        this.totalVoicemail += totalVoicemail;
    }

    /**
     * Resets both accumulators. The loader calls this before each load so that repeated loads do
     * not add to earlier totals.
     */
    public void clearVoiceMailStats() {
        newVoicemail = 0;
        totalVoicemail = 0;
    }

    public boolean isFileConnection() {
        return fileConnection;
    }

    public void setFileConnection(boolean fileConnection) {
        this.fileConnection = fileConnection;
    }
}
