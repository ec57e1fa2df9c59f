package com.welvotor.model;

/**
 * Selects whether phones show the time in 12-hour or 24-hour format.
 */
public enum PhoneTimeMode {

	/** 24 hour mode enum */
	TWENTYFOUR_PHONE_HOUR_MODE,

	/** 12 hour mode enum */
	TWELVE_PHONE_HOUR_MODE
}
