/*
 * Registration intervals offered for external VoIP registration.
 */
package com.welvotor.model;

public enum VoIPExternalRegInterval {
    SEC_15,
    SEC_30,
    SEC_60,
    MIN_2,
    MIN_5,
    MIN_10,
    MIN_15,
    MIN_20,
    MIN_30,
    MIN_40,
    MIN_50,
    MIN_60
}
