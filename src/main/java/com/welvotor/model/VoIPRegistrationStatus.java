/*
 * Registration result states stored for each VoIP registration record.
 */
package com.welvotor.model;

public enum VoIPRegistrationStatus {
    SIPCODE_0,
    SIPCODE_200,
    SIPCODE_401,
    SIPCODE_404,
    SIPCODE_407,
    SIPCODE_406,
    SIPCODE_500;
}
