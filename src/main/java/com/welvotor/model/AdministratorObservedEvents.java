package com.welvotor.model;

public enum AdministratorObservedEvents {

    REBOOT,
    VM_STATUS,
    EMS_DIALED,
    HG_BUSY,
    CALL_BLOCKED;
    
    public static String translateForModel(String dbString) {
        String legacy = dbString;
        
        return legacy;
    }

    public static String translateForDB(String modelString) {
        String legacy = modelString;
        
        return legacy;
    }
}
