package com.welvotor.phoenix.autocallback;

import com.welvotor.phoenix.model.DisplayValueProvider;

/**
 * Base type for call triggers that are stored as strings. Each subclass writes its own string with
 * constructDBString and reads it back with its own parseDBString.
 */
public abstract class TriggerLine implements DisplayValueProvider {

    private int boxId;
    private boolean active;

    public TriggerLine() {}

    /**
     * Converts the DB string to trigger line object
     */
    public static TriggerLine parseDBString(String dbString) {
        if (dbString.startsWith("CO_POS")) {
            return PSTNTriggerLine.parseDBString(dbString);
        } else if (dbString.startsWith("VOIPNUM_POS")) {
            return VoIPTriggerLine.parseDBString(dbString);
        }
        return null;
    }

    public abstract String constructDBString();

    /**
     * @param boxId the boxId to set
     */
    public void setBoxId(int boxId) {
        this.boxId = boxId;
    }

    /**
     * @return the boxId
     */
    public int getBoxId() {
        return boxId;
    }

    /**
     * @return the active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * @param active the active to set
     */
    public void setActive(boolean active) {
        this.active = active;
    }
}
