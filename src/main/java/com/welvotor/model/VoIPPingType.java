package com.welvotor.model;

/**
 * Keep-alive ping modes; the stored value is matched by constant name.
 */
public enum VoIPPingType {
    PING_DISABLED,
    SIMPLE_PING_ENABLED,
    NORTEL_PING_ENABLED
}
