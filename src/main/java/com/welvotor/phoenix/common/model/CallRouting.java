/*
 * Per-mode call routing: one CallActionHandler and one RingsBetween choice for each Mode, plus a
 * prefix, a holiday-mode choice and a flag for mode 3, which starts true. extensionMap is static,
 * so its getter, its setter and clearExtensionMap all act on one map shared by every instance.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.common.model.CallHandlingOptions.Mode;
import com.welvotor.phoenix.common.model.NotificationOptions.RingsBetween;
import com.welvotor.phoenix.model.ChangeSupportModel;
import com.welvotor.phoenix.scheduling.ModeEnum;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class CallRouting extends ChangeSupportModel {
    private static Map<String, LightExtension> extensionMap = new HashMap<String, LightExtension>();
    private EnumMap<Mode, CallActionHandler> actions = new EnumMap<Mode, CallActionHandler>(Mode.class);
    private boolean hasMode3 = true;

    private ModeEnum modeForHolidayMode;

    private String prefix;
    private EnumMap<Mode, RingsBetween> ringCounts = new EnumMap<Mode, RingsBetween>(Mode.class);


    public CallRouting() {
        // Each mode gets its own new handler and starts at RingsBetween.rings_4, so a fresh object
        // already holds all three modes.
        for (Mode mode : Mode.values()) {
            CallActionHandler handler = new CallActionHandler();
            ringCounts.put(mode, RingsBetween.rings_4);
            if (Mode.MODENAME3.equals(mode)) {
                actions.put(mode, handler);
            } else {
                actions.put(mode, handler);
            }
        }

    }

    public static void clearExtensionMap() {
        extensionMap.clear();
    }

    /**
     * Returns the stored map itself, so changes made through it change this object.
     */
    public Map<Mode, CallActionHandler> getActions() {
        return actions;
    }

    public Map<String, LightExtension> getExtensionMap() {
        return extensionMap;
    }

    public final ModeEnum getModeForHolidayMode() {
        return modeForHolidayMode;
    }

    public String getPrefix() {
        return prefix;
    }

    public EnumMap<Mode, RingsBetween> getRingCounts() {
        return ringCounts;
    }

    public boolean hasMode3() {
        return hasMode3;
    }

    public void setActions(EnumMap<Mode, CallActionHandler> actions) {
        this.actions = actions;
    }

    /**
     * An instance setter that replaces the class-wide map for every CallRouting, not just this
     * one.
     */
    public void setExtensionMap(Map<String, LightExtension> extensionMap) {
        CallRouting.extensionMap = extensionMap;
    }

    public void setHasMode3(boolean hasModeThree) {
        this.hasMode3 = hasModeThree;
    }

    public final void setModeForHolidayMode(ModeEnum modeForHolidayMode) {
        this.modeForHolidayMode = modeForHolidayMode;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Takes an EnumMap and keeps it as given; getRingCounts returns that same object.
     */
    public void setRingCounts(EnumMap<Mode, RingsBetween> ringCounts) {
        this.ringCounts = ringCounts;
    }

}
