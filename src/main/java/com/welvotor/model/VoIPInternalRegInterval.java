/*
 * Registration intervals offered for internal VoIP registration.
 */
package com.welvotor.model;

public enum VoIPInternalRegInterval {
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
