/*
 * Lists the rights a class-of-service entry can grant. Both translations are identities, so stored
 * strings equal the constant names.
 */
package com.welvotor.model;

public enum ClassOfServiceRights {
    OUTGOING_CALLS,
    CALL_BRIDGE,
    PERMISSIONS,
    VOIP_LOCATION,
    INTERCOM,
    REXT,
    VM,
    PAGING,
    PARK,
    CONFERENCE,
    COMMAND_MODE,
    DND,
    SPEED_DIAL,
    RG,
    BARGE,
    CONFERENCE_ROOM,
    RG_LOGIN,
    PICKUP;

    public static String translateForModel(String confValue) {
        // identity
        return confValue;
    }

    public static String translateForDB(String modelValue) {
        // identity
        return modelValue;
    }

}
