package com.welvotor.model;

/**
 * Constants for parkRingback in SystemReminderTimers, same names as SystemReminderQueueOptions.
 */
public enum SystemReminderParkRingback {

    SEC_NEVER,
    SEC_30,
    SEC_60,
    SEC_90,
    MIN_2,
    MIN_3,
    MIN_4,
    MIN_5;
}
