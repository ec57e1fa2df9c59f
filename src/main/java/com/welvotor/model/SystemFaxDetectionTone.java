package com.welvotor.model;

/**
 * Two choices for the CNG tone setting held by SystemFax.
 */
public enum SystemFaxDetectionTone {

    TONES_1,
    TONES_2;
}
