/*
 * Lists five event constants; both translate methods return their argument unchanged, so model and
 * database strings are the same text.
 */
package com.welvotor.model;

public enum AdministratorObservedEvents {

    REBOOT,
    VM_STATUS,
    EMS_DIALED,
    HG_BUSY,
    CALL_BLOCKED;
    
    public static String translateForModel(String dbString) {
        return dbString;
    }

    public static String translateForDB(String modelString) {
        return modelString;
    }
}
