/*
 * Dial plan number categories. Each category carries a base number, an optional prefix (only
 * SPEED_DIAL has "*") and the data paths that identify an item, and those same paths act as its
 * message codes. Default numbers come from the base number scaled by a DialPlanMode multiplier
 * plus an index. getAdditionalPrefixes supplies the star-prefixed variants that getReservedNumbers
 * and isMatching treat as the same number.
 */
package com.welvotor.model;

import com.welvotor.data.impl.DataEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.MessageSourceResolvable;

/**
 * Represents the different types of dial plan numbers.
 * 
 */
public enum DialPlanNumberType implements MessageSourceResolvable {
    /**
     * SPEED_DIAL is the only constant that uses the prefix constructor; the others get an empty
     * prefix.
     */
    LEXT(100, "/db/localExt/box", "/db/localExt"), REXT(200, "/db/remoteExt/box", "/db/remoteExt"), GVM(450, "/db/generalVM/box", "/db/generalVM"), RG(300,
            "/db/ringGroup"), VM_LIST(400, "/db/voiceMailDistributionList/entry"),
    VOIP(350, "/db/VoIP/sys/dialNumber"), VOIP_NUMBER(0, "/db/VoIP/number/box/digits"), SPEED_DIAL("*", 300, "/db/speedDial/entry"), OTHER(0,
            "/db/VoIP/sys/unknownVoIPTrunks"), CONFERENCE_ROOM(499, "/db/conferenceRoom/System/displayName");

    private final String[] argPaths;
    private final String defaultPrefix;
    private final int defaultBaseNumber;

    private DialPlanNumberType(int defaultBaseNumber, String... argsPaths) {
        this.defaultPrefix = "";
        this.defaultBaseNumber = defaultBaseNumber;
        this.argPaths = argsPaths;
    }

    private DialPlanNumberType(String defaultPrefix, int defaultBaseNumber, String... argsPaths) {
        this.defaultPrefix = defaultPrefix;
        this.defaultBaseNumber = defaultBaseNumber;
        this.argPaths = argsPaths;
    }
    
    /**
     * Returns one slot per configured path, each filled by DataEntry.getPathContext for that path
     * on the given path.
     */
    public Integer[] getPathArgs(String path) {
        DataEntry entry = new DataEntry(path);
        Integer[] args = new Integer[argPaths.length];
        for (int i = 0; i < argPaths.length; i++)
            args[i] = entry.getPathContext(argPaths[i]);
        return args;
    }

    public boolean allowsStarPrefix() {
        return this == SPEED_DIAL;
    }

    public boolean hasExtendedNumbering() {
        switch (this) {
            case LEXT:
                return true;
            case SPEED_DIAL:
                return true;
            case VM_LIST:
                return true;
            case GVM:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * LEXT in FOUR_DIGIT_MODE at index 5 gives 100 * 10 + 5 = "1005"; SPEED_DIAL in
     * THREE_DIGIT_MODE at index 2 gives "*302".
     */
    public String getDefaultDisplayName(DialPlanMode mode, int index) {
        int multiplier = mode.getDialPlanMultiplier();
        String prefix = defaultPrefix;
        int number = defaultBaseNumber * multiplier + index;
        return prefix + number;
    }

    /**
     * A speed dial number gets "*" only when it is non-empty and does not already start with one.
     * Local, remote and general voicemail numbers get both "*" and "**".
     */
    public String[] getAdditionalPrefixes(String number) {
        switch (this) {
            case LEXT:
                return new String[] { "*", "**" };
            case REXT:
                return new String[] { "*", "**" };
            case SPEED_DIAL:
                if (number.length() > 0 && number.charAt(0) != '*')
                    return new String[] { "*" };
                else
                    return new String[0];
            case GVM:
                return new String[] { "*", "**" };
            default:
                return new String[0];
        }
    }

    /**
     * For LEXT, "105" gives {"105", "*105", "**105"}; the set drops duplicates.
     */
    public Set<String> getReservedNumbers(String number) {
        Set<String> checkValues = new HashSet<String>();
        checkValues.add(number);
        for (String prefix : getAdditionalPrefixes(number)) {
            checkValues.add(prefix + number);
        }
        return checkValues;
    }

    /**
     * Prefixes come from check, not value. For LEXT, isMatching("105", "*105") is true, but
     * isMatching("*105", "105") is false.
     */
    public boolean isMatching(String check, String value) {
        List<String> checkValues = new ArrayList<String>();
        checkValues.add(check);
        for (String prefix : getAdditionalPrefixes(check))
            checkValues.add(prefix + check);
        return checkValues.contains(value);
    }

    public Object[] getArguments() {
        return null;
    }

    /**
     * The message codes are the type's data paths.
     */
    public String[] getCodes() {
        return argPaths;
    }

    public String getDefaultMessage() {
        return toString();
    }
}
