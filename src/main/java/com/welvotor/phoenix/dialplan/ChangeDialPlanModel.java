/*
 * Holds the dial plan mode being edited, the mode it had when first set, and one prefix string for
 * each kind of number. The loader compares the two modes to tell whether the dial plan grows or
 * shrinks, and it uses the prefixes when the plan grows. Everything else is plain getters and
 * setters, and any prefix may stay null.
 */
package com.welvotor.phoenix.dialplan;

import com.welvotor.phoenix.common.model.DialPlanMode;

public class ChangeDialPlanModel {
    
    /**
     * Set only by the first setDialPlanMode call. If that first call passes null, this stays null,
     * so the next call captures the mode instead.
     */
    private DialPlanMode originalMode = null;
    private DialPlanMode dialPlanMode = null;
    
    /**
     * These prefixes are put in front of existing display names only when the new plan is longer
     * than the original. When the plan shrinks they are ignored.
     */
    private String localExtPrefix = null;
    private String remoteExtPrefix = null;
    private String ringGroupPrefix = null;
    private String generalVMPrefix = null;
    private String voipLocPrefix = null;
    private String voipDistroPrefix = null;
    private String speedDialPrefix = null;

    public DialPlanMode getDialPlanMode() {
        return dialPlanMode;
    }

    /**
     * Call order matters: the first mode passed in is kept as the original. For example, setting A
     * and then B leaves originalMode as A and dialPlanMode as B.
     */
    public void setDialPlanMode(DialPlanMode dialPlanMode) {
        if (originalMode == null) {
            this.originalMode = dialPlanMode;
        }
        this.dialPlanMode = dialPlanMode;
    }

    public DialPlanMode getOriginalMode() {
        return originalMode;
    }

    public String getLocalExtPrefix() {
        return localExtPrefix;
    }

    public void setLocalExtPrefix(String localExtPrefix) {
        this.localExtPrefix = localExtPrefix;
    }

    public String getRemoteExtPrefix() {
        return remoteExtPrefix;
    }

    public void setRemoteExtPrefix(String remoteExtPrefix) {
        this.remoteExtPrefix = remoteExtPrefix;
    }

    public String getRingGroupPrefix() {
        return ringGroupPrefix;
    }

    public void setRingGroupPrefix(String ringGroupPrefix) {
        this.ringGroupPrefix = ringGroupPrefix;
    }

    public String getGeneralVMPrefix() {
        return generalVMPrefix;
    }

    public void setGeneralVMPrefix(String generalVMPrefix) {
        this.generalVMPrefix = generalVMPrefix;
    }

    public String getVoipLocPrefix() {
        return voipLocPrefix;
    }

    public void setVoipLocPrefix(String voipLocPrefix) {
        this.voipLocPrefix = voipLocPrefix;
    }

    public String getVoipDistroPrefix() {
        return voipDistroPrefix;
    }

    public void setVoipDistroPrefix(String voipDistroPrefix) {
        this.voipDistroPrefix = voipDistroPrefix;
    }

    public String getSpeedDialPrefix() {
        return speedDialPrefix;
    }

    public void setSpeedDialPrefix(String speedDialPrefix) {
        this.speedDialPrefix = speedDialPrefix;
    }
    
    
}
