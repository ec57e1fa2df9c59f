package com.welvotor.model;

/**
 * Constants for queueOptions in SystemReminderTimers, a separate type from
 * SystemReminderParkRingback.
 */
public enum SystemReminderQueueOptions {

    SEC_NEVER,
    SEC_30,
    SEC_60,
    SEC_90,
    MIN_2,
    MIN_3,
    MIN_4,
    MIN_5;
}
