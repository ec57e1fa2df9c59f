/*
 * Holds the system-wide settings of the configuration model. Each scalar setting is a typed holder
 * bound to its own "/db/System/..." path in the shared Context. Each getter or setter only passes
 * a value to or from that holder, and groups of related settings are sub-objects built with the
 * same context. A few members do more than pass values through: the connected box comes from a
 * different source when the system is not live, one flag is stored inverted, and the last-change
 * moment is split across a date holder and a time holder.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableDate;
import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.LoadableMilliseconds;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.LoadableTargetable;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.util.ModelHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Inside the com.welvotor.model package the simple name System means this class, because a class
 * in the same package takes precedence over the implicit java.lang import. Code here that needs
 * the JDK class must write java.lang.System in full.
 */
public class System extends WeakChangeSupport {
    /**
     * Kept after construction because getConnectedBox must check at call time whether the system
     * is live, and reach the database when it is not.
     */
    private final Context context;

    /**
     * Every ValueHolder field is final and is assigned once in the constructor. The accessors
     * below never replace a holder; they only read or write its value.
     */
    private final ValueHolder<String> adsi;
    private final ValueHolder<AudioOutputOption> audioOutputOptions;
    private final SystemAutoAttendant autoAttendant;
    private final SystemAutoUpdates autoUpdates;
    private final SystemAdminInfo adminInfo;
    private final Permissions permissions;
    private final ValueHolder<String> bootblock;
    private final SystemCallLogging callLogging;
    private final ValueHolder<String> cloningStatus;
    private final ValueHolder<String> cloningStatusAsyncCommand;
    private final ValueHolder<String> commit;
    private final ValueHolder<String> commitToFile;
    private final ValueHolder<String> config;
    private final ValueHolder<String> configxml;
    private final ValueHolder<Box> connectedBox;
    private final ValueHolder<Integer> cpcDetectionTime;
    private final ValueHolder<String> currentLastConfigChangeDate;
    private final ValueHolder<String> currentLastConfigChangeTime;
    private final ValueHolder<Boolean> delayedPagingEnabled;
    private final ValueHolder<String> deleteFtpPathCommand;
    private final ValueHolder<DialPlanMode> dialPlanMode;
    private final SystemDialRouting dialRouting;
    private final SystemDirectoryLookup directoryLookup;
    private final ValueHolder<String> disconnectClearTimeout;
    private final ValueHolder<String> dspDriver;
    private final SystemDtmfDetection dtmfDetection;
    private final List<EmailAddress> emailAddress;
    private final SystemEmailConfig emailConfig;
    private final SystemFax fax;
    private final ValueHolder<String> firmware;
    private final SystemFlash flash;
    private final ValueHolder<String> ftpFile;
    private final ValueHolder<String> genericAsyncCommand;
    private final ValueHolder<String> getconfigbin;
    private final ValueHolder<String> httpFile;
    private final ValueHolder<Integer> httpPort;
    private final ValueHolder<String> implicitFtpFile;
    private final ValueHolder<String> implicitHttpFile;
    private final SystemIntercom intercom;
    private final IpConfig ipConfig;
    private final ValueHolder<Date> lastConfigChangeDate;
    private final ValueHolder<Date> lastConfigChangeTime;
    private final ValueHolder<Boolean> lineAppearanceOptimizationEnabled;
    private final ValueHolder<Boolean> missedCallsNotificationEnabled;
    private final ValueHolder<String> name;
    private final ValueHolder<String> observeCloningForFilePushAsyncCommand;
    private final ValueHolder<String> observeFtpFilePushByPathAsyncCommand;
    private final SystemOnHold onHold;
    private final ValueHolder<Boolean> disabledCallParkedPrompt;
    private final ValueHolder<String> password;
    private final ValueHolder<Integer> pbxExtensionLength;
    private final ValueHolder<String> phoneConfig;
    private final ValueHolder<String> pointersMapSize;
    private final ValueHolder<Boolean> regSubPersistentStorageEnabled;
    private final SystemReminderTimers reminderTimers;
    private final ValueHolder<Boolean> ringInCallerID;
    private final ValueHolder<Boolean> ringInName;
    private final ValueHolder<Long> ringbackCallTerminationTolerance;
    private final ValueHolder<String> setPasswordCommand;
    private final SystemSyslog syslog;
    private final ValueHolder<String> systemInUse;
    private final ValueHolder<String> talkset;
    private final SystemTime time;
    private final SystemTransfer transfer;
    private final ValueHolder<String> validateCommandTableCommand;
    private final SystemVersion version;

    /**
     * Passes the same context to every holder and every sub-object, so the whole System tree works
     * against one database and one live/offline state. Nothing in this class depends on the order
     * of these assignments.
     */
    public System(Context context) {
        this.context = context;

        this.adsi = new LoadableString(context, "/db/System/adsi");
        this.audioOutputOptions = new LoadableEnum<AudioOutputOption>(context, "/db/System/audioOutputOptions", AudioOutputOption.class);
        this.autoAttendant = new SystemAutoAttendant(context);
        this.autoUpdates = new SystemAutoUpdates(context);
        this.adminInfo = new SystemAdminInfo(context);
        this.permissions = new Permissions(context);
        this.bootblock = new LoadableString(context, "/db/System/bootblock");
        this.callLogging = new SystemCallLogging(context);
        this.cloningStatus = new LoadableString(context, "/db/System/cloningStatus");
        this.cloningStatusAsyncCommand = new LoadableString(context, "/db/System/cloningStatusAsyncCommand");
        this.commit = new LoadableString(context, "/db/System/commit");
        this.commitToFile = new LoadableString(context, "/db/System/commitToFile");
        this.config = new LoadableString(context, "/db/System/config");
        this.configxml = new LoadableString(context, "/db/System/configxml");
        // The connected box is a reference to another model object, not a plain value. The holder
        // gets a Box's key from the string form of its id, so a box with id 3 has key "3". It
        // draws the list of candidate boxes from the database's box list each time it asks for
        // them.
        this.connectedBox = new LoadableTargetable<Box>(context, "/db/System/connectedBox") {

            @Override
            protected String getKeyFromObject(Box obj) {
                return String.valueOf(obj.getBoxId());
            }

            @Override
            protected List<Box> getPossibleValuesList(Context context) {
                return context.getDb().getBox();
            }
        };
        // The extra "INDEX" argument goes to LoadableInteger and changes how that holder turns the
        // stored text into an Integer. Compare httpPort, which uses the plain two-argument form.
        this.cpcDetectionTime = new LoadableInteger(context, "/db/System/cpcDetectionTime", "INDEX");
        this.currentLastConfigChangeDate = new LoadableString(context, "/db/System/currentLastConfigChangeDate");
        this.currentLastConfigChangeTime = new LoadableString(context, "/db/System/currentLastConfigChangeTime");
        this.delayedPagingEnabled = new LoadableBoolean(context, "/db/System/delayedPagingEnabled");
        this.deleteFtpPathCommand = new LoadableString(context, "/db/System/deleteFtpPathCommand");
        // This enum holder is the only one here that also gets the owning System and the property
        // name "dialPlanMode". audioOutputOptions, for example, gets only the context, the path
        // and the enum class.
        this.dialPlanMode = new LoadableEnum<DialPlanMode>(context, "/db/System/dialPlanMode", this, "dialPlanMode", DialPlanMode.class);
        this.dialRouting = new SystemDialRouting(context);
        this.directoryLookup = new SystemDirectoryLookup(context);
        this.disconnectClearTimeout = new LoadableString(context, "/db/System/disconnectClearTimeout");
        this.dspDriver = new LoadableString(context, "/db/System/dspDriver");
        this.dtmfDetection = new SystemDtmfDetection(context);
        // The email addresses are a list of model objects built by ModelHelper from the
        // emailAddress path, not a single holder. getEmailAddress hands out this very list
        // instance.
        this.emailAddress = ModelHelper.createList(context, "/db/System/emailAddress", EmailAddress.class);
        this.emailConfig = new SystemEmailConfig(context);
        this.fax = new SystemFax(context);
        this.firmware = new LoadableString(context, "/db/System/firmware");
        this.flash = new SystemFlash(context);
        this.ftpFile = new LoadableString(context, "/db/System/ftpFile");
        this.genericAsyncCommand = new LoadableString(context, "/db/System/genericAsyncCommand");
        this.getconfigbin = new LoadableString(context, "/db/System/getconfigbin");
        this.httpFile = new LoadableString(context, "/db/System/httpFile");
        this.httpPort = new LoadableInteger(context, "/db/System/httpPort");
        this.implicitFtpFile = new LoadableString(context, "/db/System/implicitFtpFile");
        this.implicitHttpFile = new LoadableString(context, "/db/System/implicitHttpFile");
        this.intercom = new SystemIntercom(context);
        this.ipConfig = new IpConfig(context);
        // The date and the time of the last configuration change live under two separate paths,
        // and each has its own pattern. The time pattern "h:mm a" carries only hour, minute and
        // AM/PM, which is why getLastConfigChange zeroes the seconds and milliseconds when it
        // joins them.
        this.lastConfigChangeDate = new LoadableDate(context, "/db/System/lastConfigChangeDate", "'MONTH'MM'_DAY'dd'_YEAR'yy");
        this.lastConfigChangeTime = new LoadableDate(context, "/db/System/lastConfigChangeTime", "h:mm a");
        this.lineAppearanceOptimizationEnabled = new LoadableBoolean(context, "/db/System/lineAppearanceOptimizationEnabled");
        this.missedCallsNotificationEnabled = new LoadableBoolean(context, "/db/System/missedCallsNotificationEnabled");
        this.name = new LoadableString(context, "/db/System/name");
        this.observeCloningForFilePushAsyncCommand = new LoadableString(context, "/db/System/observeCloningForFilePushAsyncCommand");
        this.observeFtpFilePushByPathAsyncCommand = new LoadableString(context, "/db/System/observeFtpFilePushByPathAsyncCommand");
        this.onHold = new SystemOnHold(context);
        // The database stores whether the park orbit prompt is enabled, but the model exposes
        // whether it is disabled, so both conversions negate. If the stored text parses to true,
        // getDisabledCallParkedPrompt returns false. Setting the model value to true writes
        // whatever the base class writes for false. Negation unboxes the Boolean, so a null value
        // in either direction throws NullPointerException.
        this.disabledCallParkedPrompt = new LoadableBoolean(context, "/db/System/parkOrbitPromptEnabled") {
            public String buildDbValue(Boolean modelValue) {
                return super.buildDbValue(!modelValue);
            }
            public Boolean parseModelValue(String dbValue) {
                return !super.parseModelValue(dbValue);
            }
        };
        // The password goes through EncryptedString rather than LoadableString. Any conversion
        // that class applies therefore sits between the stored text and getPassword/setPassword.
        this.password = new EncryptedString(context, "/db/System/password");
        this.pbxExtensionLength = new LoadableInteger(context, "/db/System/pbxExtensionLength", "DIGITS_", "NOT_USED");
        this.phoneConfig = new LoadableString(context, "/db/System/phoneConfig");
        this.pointersMapSize = new LoadableString(context, "/db/System/pointersMapSize");
        this.regSubPersistentStorageEnabled = new LoadableBoolean(context, "/db/System/regSubPersistentStorageEnabled");
        this.reminderTimers = new SystemReminderTimers(context);
        this.ringInCallerID = new LoadableBoolean(context, "/db/System/ringInCallerID");
        this.ringInName = new LoadableBoolean(context, "/db/System/ringInName");
        // LoadableMilliseconds is the only holder here typed as Long, which is why the tolerance
        // accessors use Long rather than Integer.
        this.ringbackCallTerminationTolerance = new LoadableMilliseconds(context, "/db/System/ringbackCallTerminationTolerance");
        this.setPasswordCommand = new LoadableString(context, "/db/System/setPasswordCommand");
        this.syslog = new SystemSyslog(context);
        this.systemInUse = new LoadableString(context, "/db/System/systemInUse");
        this.talkset = new LoadableString(context, "/db/System/talkset");
        this.time = new SystemTime(context);
        this.transfer = new SystemTransfer(context);
        this.validateCommandTableCommand = new LoadableString(context, "/db/System/validateCommandTableCommand");
        this.version = new SystemVersion(context);
    }

    /**
     * The class keeps no copy of any scalar setting. Every getter asks its holder on each call,
     * and every setter hands the value to the holder unchanged, so whatever the holder does on
     * read or write happens each time.
     */
    public String getAdsi() {
        return adsi.getValue();
    }

    public void setAdsi(String adsi) {
        this.adsi.setValue(adsi);
    }

    public AudioOutputOption getAudioOutputOptions() {
        return audioOutputOptions.getValue();
    }

    public void setAudioOutputOptions(AudioOutputOption audioOutputOptions) {
        this.audioOutputOptions.setValue(audioOutputOptions);
    }

    /**
     * Sub-object getters return the single instance made in the constructor, so repeated calls
     * give the same object, and changes made through it are seen by every caller.
     */
    public SystemAutoAttendant getAutoAttendant() {
        return autoAttendant;
    }

    public SystemAutoUpdates getAutoUpdates() {
        return autoUpdates;
    }

    public SystemAdminInfo getAdminInfo() {
        return adminInfo;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    public String getBootblock() {
        return bootblock.getValue();
    }

    public void setBootblock(String bootblock) {
        this.bootblock.setValue(bootblock);
    }

    public SystemCallLogging getCallLogging() {
        return callLogging;
    }

    public String getCloningStatus() {
        return cloningStatus.getValue();
    }

    public void setCloningStatus(String cloningStatus) {
        this.cloningStatus.setValue(cloningStatus);
    }

    public String getCloningStatusAsyncCommand() {
        return cloningStatusAsyncCommand.getValue();
    }

    public void setCloningStatusAsyncCommand(String cloningStatusAsyncCommand) {
        this.cloningStatusAsyncCommand.setValue(cloningStatusAsyncCommand);
    }

    public String getCommit() {
        return commit.getValue();
    }

    public void setCommit(String commit) {
        this.commit.setValue(commit);
    }

    public String getCommitToFile() {
        return commitToFile.getValue();
    }

    public void setCommitToFile(String commitToFile) {
        this.commitToFile.setValue(commitToFile);
    }

    public String getConfig() {
        return config.getValue();
    }

    public void setConfig(String config) {
        this.config.setValue(config);
    }

    public String getConfigxml() {
        return configxml.getValue();
    }

    public void setConfigxml(String configxml) {
        this.configxml.setValue(configxml);
    }

    /**
     * The result depends on the context's live flag at call time. On a live system the value comes
     * from the connectedBox holder. Otherwise the first entry of the database's active box list is
     * returned. An empty list makes get(0) throw IndexOutOfBoundsException instead of returning
     * null.
     */
    public Box getConnectedBox() {
        if (context.isLiveSystem()) {
            return connectedBox.getValue();
        } else {
            return context.getDb().getActiveBoxes().get(0);
        }
    }

    /**
     * Always writes to the holder, even when the system is not live. In that case getConnectedBox
     * does not read the holder, so it still returns the first active box rather than the value
     * just set.
     */
    public void setConnectedBox(Box connectedBox) {
        this.connectedBox.setValue(connectedBox);
    }

    public Integer getCpcDetectionTime() {
        return cpcDetectionTime.getValue();
    }

    public void setCpcDetectionTime(Integer cpcDetectionTime) {
        this.cpcDetectionTime.setValue(cpcDetectionTime);
    }

    public String getCurrentLastConfigChangeDate() {
        return currentLastConfigChangeDate.getValue();
    }

    public void setCurrentLastConfigChangeDate(String currentLastConfigChangeDate) {
        this.currentLastConfigChangeDate.setValue(currentLastConfigChangeDate);
    }

    public String getCurrentLastConfigChangeTime() {
        return currentLastConfigChangeTime.getValue();
    }

    public void setCurrentLastConfigChangeTime(String currentLastConfigChangeTime) {
        this.currentLastConfigChangeTime.setValue(currentLastConfigChangeTime);
    }

    /**
     * Boolean settings come back as the wrapper type. Callers that use one directly in a condition
     * unbox it and must allow for the holder returning null.
     */
    public Boolean getDelayedPagingEnabled() {
        return delayedPagingEnabled.getValue();
    }

    public void setDelayedPagingEnabled(Boolean delayedPagingEnabled) {
        this.delayedPagingEnabled.setValue(delayedPagingEnabled);
    }

    public String getDeleteFtpPathCommand() {
        return deleteFtpPathCommand.getValue();
    }

    public void setDeleteFtpPathCommand(String deleteFtpPathCommand) {
        this.deleteFtpPathCommand.setValue(deleteFtpPathCommand);
    }

    public DialPlanMode getDialPlanMode() {
        return dialPlanMode.getValue();
    }

    public void setDialPlanMode(DialPlanMode dialPlanMode) {
        this.dialPlanMode.setValue(dialPlanMode);
    }

    public SystemDialRouting getDialRouting() {
        return dialRouting;
    }

    public SystemDirectoryLookup getDirectoryLookup() {
        return directoryLookup;
    }

    public String getDisconnectClearTimeout() {
        return disconnectClearTimeout.getValue();
    }

    public void setDisconnectClearTimeout(String disconnectClearTimeout) {
        this.disconnectClearTimeout.setValue(disconnectClearTimeout);
    }

    public String getDspDriver() {
        return dspDriver.getValue();
    }

    public void setDspDriver(String dspDriver) {
        this.dspDriver.setValue(dspDriver);
    }

    public SystemDtmfDetection getDtmfDetection() {
        return dtmfDetection;
    }

    /**
     * Returns the field's own list, not a copy. Adding or removing entries through the returned
     * list changes the list this System holds.
     */
    public List<EmailAddress> getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(List<EmailAddress> emailAddress) {
        
    }

    public SystemEmailConfig getEmailConfig() {
        return emailConfig;
    }

    public SystemFax getFax() {
        return fax;
    }

    public String getFirmware() {
        return firmware.getValue();
    }

    public void setFirmware(String firmware) {
        this.firmware.setValue(firmware);
    }

    public SystemFlash getFlash() {
        return flash;
    }

    public String getFtpFile() {
        return ftpFile.getValue();
    }

    public void setFtpFile(String ftpFile) {
        this.ftpFile.setValue(ftpFile);
    }

    public String getGenericAsyncCommand() {
        return genericAsyncCommand.getValue();
    }

    public void setGenericAsyncCommand(String genericAsyncCommand) {
        this.genericAsyncCommand.setValue(genericAsyncCommand);
    }

    public String getGetconfigbin() {
        return getconfigbin.getValue();
    }

    public void setGetconfigbin(String getconfigbin) {
        this.getconfigbin.setValue(getconfigbin);
    }

    public String getHttpFile() {
        return httpFile.getValue();
    }

    public void setHttpFile(String httpFile) {
        this.httpFile.setValue(httpFile);
    }

    /**
     * Both port accessors are typed Integer rather than int, so a missing value can pass through
     * as null. Callers that unbox it must handle that case.
     */
    public Integer getHttpPort() {
        return httpPort.getValue();
    }

    public void setHttpPort(Integer httpPort) {
        this.httpPort.setValue(httpPort);
    }

    public String getImplicitFtpFile() {
        return implicitFtpFile.getValue();
    }

    public void setImplicitFtpFile(String implicitFtpFile) {
        this.implicitFtpFile.setValue(implicitFtpFile);
    }

    public String getImplicitHttpFile() {
        return implicitHttpFile.getValue();
    }

    public void setImplicitHttpFile(String implicitHttpFile) {
        this.implicitHttpFile.setValue(implicitHttpFile);
    }

    public SystemIntercom getIntercom() {
        return intercom;
    }

    public IpConfig getIpConfig() {
        return ipConfig;
    }

    // Returns a convenience Calendar of lastConfigChangeDate and lastConfigChangeTime.
    public Calendar getLastConfigChange() {
        // Any failure makes the method return null instead of throwing. For example, if either
        // holder yields null, Calendar.setTime throws NullPointerException. So null means the date
        // part, the time part or both could not be used.
        try {

            // Starts from the current moment in the default time zone and locale. The steps below
            // overwrite every date and time field that matters, so only things like the time zone
            // carry over from now.
            Calendar changeCal = Calendar.getInstance();

            Calendar timeCal = Calendar.getInstance();
            timeCal.setTime(getLastConfigChangeTime());
            // Copies the 12-hour HOUR field and sets AM_PM separately. The two must travel
            // together, or an afternoon time would land twelve hours early. For example, a stored
            // time of 2:30 PM gives HOUR 2, MINUTE 30 and AM_PM PM, and the result reads 14:30.
            changeCal.set(Calendar.HOUR, timeCal.get(Calendar.HOUR));
            changeCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
            // Seconds and milliseconds would otherwise keep the values of the current moment. The
            // stored time has only minute precision, so they are cleared to make the result
            // repeatable.
            changeCal.set(Calendar.SECOND, 0);
            changeCal.set(Calendar.MILLISECOND, 0);
            changeCal.set(Calendar.AM_PM, timeCal.get(Calendar.AM_PM));

            Calendar dateCal = Calendar.getInstance();
            dateCal.setTime(getLastConfigChangeDate());
            // Year, month and day come only from the date holder. Joining a stored date of 7 March
            // with the 2:30 PM time above gives 7 March at 14:30:00.000.
            changeCal.set(Calendar.YEAR, dateCal.get(Calendar.YEAR));
            changeCal.set(Calendar.MONTH, dateCal.get(Calendar.MONTH));
            changeCal.set(Calendar.DAY_OF_MONTH, dateCal.get(Calendar.DAY_OF_MONTH));

            // Calendar recomputes its time lazily, so setting the fields in this order (time
            // first, then date) before the first read gives the combined moment the caller reads.
            return changeCal;
        }
        catch (Exception e) {
            return null;
        }
    }

    // Sets lastConfigChangeDate and lastConfigChangeTime in one go.
    public void setLastConfigChange(Calendar lastConfigChange) {
        // The same full Date goes to both holders. getLastConfigChange later takes only the date
        // fields from one and only hour, minute and AM/PM from the other, so the seconds of the
        // input are not kept. A null argument throws NullPointerException at getTime before either
        // holder is written.
        setLastConfigChangeDate(lastConfigChange.getTime());
        setLastConfigChangeTime(lastConfigChange.getTime());
    }

    /**
     * Returns the raw Date from the date holder. Only its year, month and day are used when the
     * full change moment is rebuilt.
     */
    public Date getLastConfigChangeDate() {
        return lastConfigChangeDate.getValue();
    }

    public void setLastConfigChangeDate(Date lastConfigChangeDate) {
        this.lastConfigChangeDate.setValue(lastConfigChangeDate);
    }

    /**
     * Returns the raw Date from the time holder. Only its hour, minute and AM/PM are used when the
     * full change moment is rebuilt.
     */
    public Date getLastConfigChangeTime() {
        return lastConfigChangeTime.getValue();
    }

    public void setLastConfigChangeTime(Date lastConfigChangeTime) {
        this.lastConfigChangeTime.setValue(lastConfigChangeTime);
    }

    public Boolean getLineAppearanceOptimizationEnabled() {
        return lineAppearanceOptimizationEnabled.getValue();
    }

    public void setLineAppearanceOptimizationEnabled(Boolean lineAppearanceOptimizationEnabled) {
        this.lineAppearanceOptimizationEnabled.setValue(lineAppearanceOptimizationEnabled);
    }

    public Boolean getMissedCallsNotificationEnabled() {
        return missedCallsNotificationEnabled.getValue();
    }

    public void setMissedCallsNotificationEnabled(Boolean missedCallsNotificationEnabled) {
        this.missedCallsNotificationEnabled.setValue(missedCallsNotificationEnabled);
    }

    public String getName() {
        return name.getValue();
    }

    public void setName(String name) {
        this.name.setValue(name);
    }

    public String getObserveCloningForFilePushAsyncCommand() {
        return observeCloningForFilePushAsyncCommand.getValue();
    }

    public void setObserveCloningForFilePushAsyncCommand(String observeCloningForFilePushAsyncCommand) {
        this.observeCloningForFilePushAsyncCommand.setValue(observeCloningForFilePushAsyncCommand);
    }

    public String getObserveFtpFilePushByPathAsyncCommand() {
        return observeFtpFilePushByPathAsyncCommand.getValue();
    }

    public void setObserveFtpFilePushByPathAsyncCommand(String observeFtpFilePushByPathAsyncCommand) {
        this.observeFtpFilePushByPathAsyncCommand.setValue(observeFtpFilePushByPathAsyncCommand);
    }

    public SystemOnHold getOnHold() {
        return onHold;
    }

    /**
     * Returns the inverse of the stored parkOrbitPromptEnabled value, because the holder negates
     * it on parse. True means the prompt is disabled.
     */
    public Boolean getDisabledCallParkedPrompt() {
        return disabledCallParkedPrompt.getValue();
    }

    /**
     * The argument is the model value, meaning disabled. The holder negates it before writing to
     * the parkOrbitPromptEnabled path, so passing true stores the enabled flag as false. The
     * argument must not be null.
     */
    public void setDisabledCallParkedPrompt(Boolean parkOrbitPromptEnabled) {
        this.disabledCallParkedPrompt.setValue(parkOrbitPromptEnabled);
    }

    /**
     * Read and written through the EncryptedString holder set up in the constructor, not a plain
     * string holder. What comes back is whatever that holder yields for the stored password.
     */
    public String getPassword() {
        return password.getValue();
    }

    public void setPassword(String password) {
        this.password.setValue(password);
    }

    /**
     * The holder was built with two extra strings, so the stored form of this setting may differ
     * from the plain number a caller passes or gets back.
     */
    public Integer getPbxExtensionLength() {
        return pbxExtensionLength.getValue();
    }

    public void setPbxExtensionLength(Integer pbxExtensionLength) {
        this.pbxExtensionLength.setValue(pbxExtensionLength);
    }

    public String getPhoneConfig() {
        return phoneConfig.getValue();
    }

    public void setPhoneConfig(String phoneConfig) {
        this.phoneConfig.setValue(phoneConfig);
    }

    public String getPointersMapSize() {
        return pointersMapSize.getValue();
    }

    public void setPointersMapSize(String pointersMapSize) {
        this.pointersMapSize.setValue(pointersMapSize);
    }

    public Boolean getRegSubPersistentStorageEnabled() {
        return regSubPersistentStorageEnabled.getValue();
    }

    public void setRegSubPersistentStorageEnabled(Boolean regSubPersistentStorageEnabled) {
        this.regSubPersistentStorageEnabled.setValue(regSubPersistentStorageEnabled);
    }

    public SystemReminderTimers getReminderTimers() {
        return reminderTimers;
    }

    public Boolean getRingInCallerID() {
        return ringInCallerID.getValue();
    }

    public void setRingInCallerID(Boolean ringInCallerID) {
        this.ringInCallerID.setValue(ringInCallerID);
    }

    public Boolean getRingInName() {
        return ringInName.getValue();
    }

    public void setRingInName(Boolean ringInName) {
        this.ringInName.setValue(ringInName);
    }

    /**
     * The value comes from a LoadableMilliseconds holder, so callers get and pass a Long count of
     * milliseconds.
     */
    public Long getRingbackCallTerminationTolerance() {
        return ringbackCallTerminationTolerance.getValue();
    }

    public void setRingbackCallTerminationTolerance(
            Long ringbackCallTerminationTolerance) {
        this.ringbackCallTerminationTolerance.setValue(ringbackCallTerminationTolerance);
    }

    public String getSetPasswordCommand() {
        return setPasswordCommand.getValue();
    }

    public void setSetPasswordCommand(String setPasswordCommand) {
        this.setPasswordCommand.setValue(setPasswordCommand);
    }

    public SystemSyslog getSyslog() {
        return syslog;
    }

    public String getSystemInUse() {
        return systemInUse.getValue();
    }

    public void setSystemInUse(String systemInUse) {
        this.systemInUse.setValue(systemInUse);
    }

    public String getTalkset() {
        return talkset.getValue();
    }

    public void setTalkset(String talkset) {
        this.talkset.setValue(talkset);
    }

    public SystemTime getTime() {
        return time;
    }

    public SystemTransfer getTransfer() {
        return transfer;
    }

    public String getValidateCommandTableCommand() {
        return validateCommandTableCommand.getValue();
    }

    public void setValidateCommandTableCommand(String validateCommandTableCommand) {
        this.validateCommandTableCommand.setValue(validateCommandTableCommand);
    }

    /**
     * Like the other grouped settings, returns the one SystemVersion instance built with this
     * System's context.
     */
    public SystemVersion getVersion() {
        return version;
    }

}
