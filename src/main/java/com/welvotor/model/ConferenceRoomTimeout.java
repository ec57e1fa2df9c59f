/*
 * The timeout choices for a conference room. Both translations are identities, so stored strings
 * equal the constant names.
 */
package com.welvotor.model;

public enum ConferenceRoomTimeout {
    TIMEOUT_NEVER,
    TIMEOUT_1_HOUR,
    TIMEOUT_6_HOURS,
    TIMEOUT_12_HOURS,
    TIMEOUT_24_HOURS,
    TIMEOUT_2_DAYS,
    TIMEOUT_3_DAYS,
    TIMEOUT_4_DAYS,
    TIMEOUT_5_DAYS,
    TIMEOUT_6_DAYS,
    TIMEOUT_1_WEEK;

    public static String translateForModel(String confValue) {
        // identity
        return confValue;
    }

    public static String translateForDB(String modelValue) {
        // identity
        return modelValue;
    }
}
