/*
 * Holds seventeen e-mail settings named for POP and SMTP servers, ports, logons, SSL, encryption,
 * addresses, request interval and delete options, each a final ValueHolder created in the
 * constructor from the Context and a path under the emailConfig node. The class extends
 * WeakChangeSupport and, unlike the other settings classes here, hands itself and a property name
 * to every holder it builds. Getters return the holder's value and setters pass the new value to
 * the holder without checks of their own.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class SystemEmailConfig extends WeakChangeSupport {

    /**
     * The property names passed in the constructor are string literals, so renaming a field does
     * not change the name its holder was given.
     */
    private final ValueHolder<String> dedicatedEmailAddress;
    private final ValueHolder<Boolean> deleteSaveEnabled;
    private final ValueHolder<Boolean> deleteUnrecognized;
    private final ValueHolder<String> outSMTP;
    private final ValueHolder<String> passwordPOP;
    private final ValueHolder<String> passwordSMTP;
    /**
     * Integer rather than int, so a held null is returned as null; unboxing that into an int at a
     * call site would throw NullPointerException.
     */
    private final ValueHolder<Integer> portPOP;
    private final ValueHolder<Integer> portSMTP;
    private final ValueHolder<String> replyAddress;
    private final ValueHolder<EmailRequestInterval> requestInterval;
    /**
     * serverPOP, usernamePOP and passwordPOP are kept in separate holders and set one at a time,
     * so between setter calls a reader can see a mix of old and new values.
     */
    private final ValueHolder<String> serverPOP;
    private final ValueHolder<EmailServerReqLogon> serverReqLogon;
    private final ValueHolder<Boolean> sslPOP3Enabled;
    /**
     * sslSMTPEnabled and smtpEncryption are separate holders that this class never relates, so
     * setting one leaves the other as it was.
     */
    private final ValueHolder<Boolean> sslSMTPEnabled;
    private final ValueHolder<SMTPEncryption> smtpEncryption;
    private final ValueHolder<String> usernamePOP;
    private final ValueHolder<String> usernameSMTP;

    /**
     * Each holder is given the Context, its path, this object and a name; the name always matches
     * the field and the last path segment, as with portPOP and /db/System/emailConfig/portPOP.
     */
    public SystemEmailConfig(Context context) {
        dedicatedEmailAddress = new LoadableString(context, "/db/System/emailConfig/dedicatedEmailAddress", this, "dedicatedEmailAddress");
        deleteSaveEnabled = new LoadableBoolean(context, "/db/System/emailConfig/deleteSaveEnabled", this, "deleteSaveEnabled");
        deleteUnrecognized = new LoadableBoolean(context, "/db/System/emailConfig/deleteUnrecognized", this, "deleteUnrecognized");
        // outSMTP is a String holder, so any text is accepted and no host or address check happens
        // here.
        outSMTP = new LoadableString(context, "/db/System/emailConfig/outSMTP", this, "outSMTP");
        passwordPOP = new LoadableString(context, "/db/System/emailConfig/passwordPOP", this, "passwordPOP");
        passwordSMTP = new LoadableString(context, "/db/System/emailConfig/passwordSMTP", this, "passwordSMTP");
        portPOP = new LoadableInteger(context, "/db/System/emailConfig/portPOP", this, "portPOP");
        portSMTP = new LoadableInteger(context, "/db/System/emailConfig/portSMTP", this, "portSMTP");
        replyAddress = new LoadableString(context, "/db/System/emailConfig/replyAddress", this, "replyAddress");
        // In the enum holders the property name comes before the class object, which gives the
        // holder its enum type.
        requestInterval = new LoadableEnum<>(context, "/db/System/emailConfig/requestInterval", this, "requestInterval", EmailRequestInterval.class);
        serverPOP = new LoadableString(context, "/db/System/emailConfig/serverPOP", this, "serverPOP");
        serverReqLogon = new LoadableEnum<>(context, "/db/System/emailConfig/serverReqLogon", this, "serverReqLogon", EmailServerReqLogon.class);
        sslPOP3Enabled = new LoadableBoolean(context, "/db/System/emailConfig/sslPOP3Enabled", this, "sslPOP3Enabled");
        sslSMTPEnabled = new LoadableBoolean(context, "/db/System/emailConfig/sslSMTPEnabled", this, "sslSMTPEnabled");
        smtpEncryption = new LoadableEnum<>(context, "/db/System/emailConfig/smtpEncryption", this, "smtpEncryption", SMTPEncryption.class);
        usernamePOP = new LoadableString(context, "/db/System/emailConfig/usernamePOP", this, "usernamePOP");
        usernameSMTP = new LoadableString(context, "/db/System/emailConfig/usernameSMTP", this, "usernameSMTP");
    }

    public String getDedicatedEmailAddress() {
        return dedicatedEmailAddress.getValue();
    }

    /**
     * No validation: an empty or malformed address reaches the holder unchanged.
     */
    public void setDedicatedEmailAddress(String dedicatedEmailAddress) {
        this.dedicatedEmailAddress.setValue(dedicatedEmailAddress);
    }

    public Boolean getDeleteSaveEnabled() {
        return deleteSaveEnabled.getValue();
    }

    /**
     * Takes a Boolean, so null is accepted and forwarded like true or false.
     */
    public void setDeleteSaveEnabled(Boolean deleteSaveEnabled) {
        this.deleteSaveEnabled.setValue(deleteSaveEnabled);
    }

    public Boolean getDeleteUnrecognized() {
        return deleteUnrecognized.getValue();
    }

    public void setDeleteUnrecognized(Boolean deleteUnrecognized) {
        this.deleteUnrecognized.setValue(deleteUnrecognized);
    }

    public String getOutSMTP() {
        return outSMTP.getValue();
    }

    public void setOutSMTP(String outSMTP) {
        this.outSMTP.setValue(outSMTP);
    }

    public String getPasswordPOP() {
        return passwordPOP.getValue();
    }

    public void setPasswordPOP(String passwordPOP) {
        this.passwordPOP.setValue(passwordPOP);
    }

    public String getPasswordSMTP() {
        return passwordSMTP.getValue();
    }

    public void setPasswordSMTP(String passwordSMTP) {
        this.passwordSMTP.setValue(passwordSMTP);
    }

    public Integer getPortPOP() {
        return portPOP.getValue();
    }

    /**
     * No range check: zero, negative or over 65535 values are forwarded to the holder as given.
     */
    public void setPortPOP(Integer portPOP) {
        this.portPOP.setValue(portPOP);
    }

    public Integer getPortSMTP() {
        return portSMTP.getValue();
    }

    public void setPortSMTP(Integer portSMTP) {
        this.portSMTP.setValue(portSMTP);
    }

    public String getReplyAddress() {
        return replyAddress.getValue();
    }

    public void setReplyAddress(String replyAddress) {
        this.replyAddress.setValue(replyAddress);
    }

    public EmailRequestInterval getRequestInterval() {
        return requestInterval.getValue();
    }

    /**
     * Only EmailRequestInterval constants or null can be passed, so the enum itself bounds the
     * choices.
     */
    public void setRequestInterval(EmailRequestInterval requestInterval) {
        this.requestInterval.setValue(requestInterval);
    }

    public String getServerPOP() {
        return serverPOP.getValue();
    }

    public void setServerPOP(String serverPOP) {
        this.serverPOP.setValue(serverPOP);
    }

    public EmailServerReqLogon getServerReqLogon() {
        return serverReqLogon.getValue();
    }

    public void setServerReqLogon(EmailServerReqLogon serverReqLogon) {
        this.serverReqLogon.setValue(serverReqLogon);
    }

    public Boolean getSslPOP3Enabled() {
        return sslPOP3Enabled.getValue();
    }

    public void setSslPOP3Enabled(Boolean sslPOP3Enabled) {
        this.sslPOP3Enabled.setValue(sslPOP3Enabled);
    }

    public Boolean getSslSMTPEnabled() {
        return sslSMTPEnabled.getValue();
    }

    public void setSslSMTPEnabled(Boolean sslSMTPEnabled) {
        this.sslSMTPEnabled.setValue(sslSMTPEnabled);
    }

    public SMTPEncryption getSmtpEncryption() {
        return smtpEncryption.getValue();
    }

    public void setSmtpEncryption(SMTPEncryption smtpEncryption) {
        this.smtpEncryption.setValue(smtpEncryption);
    }

    public String getUsernamePOP() {
        return usernamePOP.getValue();
    }

    public void setUsernamePOP(String usernamePOP) {
        this.usernamePOP.setValue(usernamePOP);
    }

    public String getUsernameSMTP() {
        return usernameSMTP.getValue();
    }

    public void setUsernameSMTP(String usernameSMTP) {
        this.usernameSMTP.setValue(usernameSMTP);
    }
}
