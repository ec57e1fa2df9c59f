/*
 * A bean holding one boolean, obtainTimeFromCID, which the clock form binds and the loader maps by
 * that name.
 */
package com.welvotor.phoenix.commands.optionsMenu.clockPreferences;

public class ClockPreferences {

    private boolean obtainTimeFromCID;

    public boolean isObtainTimeFromCID() {
        return obtainTimeFromCID;
    }

    public void setObtainTimeFromCID(boolean obtainTimeFromCID) {
        this.obtainTimeFromCID = obtainTimeFromCID;
    }

}
