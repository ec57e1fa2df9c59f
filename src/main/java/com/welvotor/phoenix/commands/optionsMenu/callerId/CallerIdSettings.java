/*
 * A bean holding one boolean, missedCallsNotificationEnabled, which the form binds and the loader
 * maps by that same property name.
 */
package com.welvotor.phoenix.commands.optionsMenu.callerId;

public class CallerIdSettings {

    private boolean missedCallsNotificationEnabled;

    public boolean isMissedCallsNotificationEnabled() {
        return missedCallsNotificationEnabled;
    }

    public void setMissedCallsNotificationEnabled(boolean missedCallsNotificationEnabled) {
        this.missedCallsNotificationEnabled = missedCallsNotificationEnabled;
    }

}
