/*
 * Describes each kind of dial plan number with a default prefix, a base number and the path
 * context keys that locate one item. getPathArgs pulls those indices out of a path so the loader
 * can sort by them, and getDefaultDisplayName builds numbered defaults scaled by a dial plan mode.
 * isMatching compares a number with a value while allowing each type's extra star prefixes.
 */
package com.welvotor.phoenix.dialplan;

import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.data.impl.DataEntry;

import java.util.ArrayList;
import java.util.List;

public enum DisplayNameType {
    LEXT(100, "/db/localExt/box", "/db/localExt"),
    REXT(200, "/db/remoteExt/box", "/db/remoteExt"),
    GVM(450, "/db/generalVM/box", "/db/generalVM"),
    RG(300, "/db/ringGroup"),
    VM_LIST(400, "/db/voiceMailDistributionList/entry"),
    VOIP(350, "/db/VoIP/sys/dialNumber"),
    VOIP_NUMBER(0, "/db/VoIP/number/box/digits"),
    SPEED_DIAL("*", 300, "/db/speedDial/entry"),
    OTHER(0);

    private final String defaultPrefix;
    private final int defaultBaseNumber;
    private final String[] argPaths;
    
    /**
     * Types without an explicit prefix get an empty one. OTHER also has no arg paths, so
     * getPathArgs returns an empty array for it.
     */
    DisplayNameType(int defaultBaseNumber, String ... argsPaths) {
        this("", defaultBaseNumber, argsPaths);
    }
    
    DisplayNameType(String defaultPrefix, int defaultBaseNumber, String ... argsPaths) {
        this.defaultPrefix = defaultPrefix;
        this.defaultBaseNumber = defaultBaseNumber;
        this.argPaths = argsPaths;
    }
    
    /**
     * Returns one index for each argPaths entry, in declaration order.
     */
    public Integer[] getPathArgs(String path) {
        DataEntry entry = new DataEntry(path);
        Integer[] args = new Integer[argPaths.length];
        for (int i = 0; i < argPaths.length; i++) {
            args[i] = entry.getPathContext(argPaths[i]);
        }
        return args;
    }
    
    public boolean allowsStarPrefix() {
        return this == SPEED_DIAL;
    }
    
    public boolean hasExtendedNumbering() {
        switch (this) {
            case GVM:
            case VM_LIST:
            case SPEED_DIAL:
                return true;
        }
        return false;
    }
    
    /**
     * Builds the prefix followed by the base times the mode's multiplier plus the index. For
     * example, SPEED_DIAL with a multiplier of 10 and index 2 gives * and then 3002, which is
     * *3002.
     */
    public String getDefaultDisplayName(DialPlanMode dialPlanMode, int index) {
        int multiplier = dialPlanMode.getDialPlanMultiplier();
        return defaultPrefix + (defaultBaseNumber * multiplier + index);
    }
    
    /**
     * Builds a new array on each call. Types not listed here get an empty array.
     */
    public String[] getAdditionalPrefixes() {
        switch (this) {
            case LEXT:
                return new String[]{"*", "**"};
            case REXT:
                return new String[]{"*", "**"};
            case GVM:
                return new String[]{"*", "**"};
        }
        return new String[0];
    }
    
    /**
     * True if the value equals check alone or check with one of the type's extra prefixes.
     */
    public boolean isMatching(String check, String value) {
        // For example, LEXT with check 105 accepts 105, *105 and **105. SPEED_DIAL has no extra
        // prefixes but also accepts *check when check lacks a leading star. Every comparison is
        // exact string equality.
        List<String> checkValues = new ArrayList<String>();
        checkValues.add(check);
        for (String prefix : getAdditionalPrefixes()) {
            checkValues.add(prefix + check);
        }
        if (this == SPEED_DIAL) {
            if (!check.startsWith("*")) {
                checkValues.add("*" + check);
            }
        }
        return checkValues.contains(value);
    }
}
