package com.welvotor.model;

/**
 * Constants for holdRingback in SystemReminderTimers; the declared order fixes each ordinal.
 */
public enum SystemReminderHoldRingback {

    SEC_NEVER,
    SEC_30,
    SEC_40,
    SEC_50,
    SEC_60,
    SEC_90,
    MIN_2;
}
