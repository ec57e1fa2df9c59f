/*
 * Three calibration gain levels for a PSTN trunk position.
 */
package com.welvotor.model;

public enum PSTNCalibrateGain {

	LOUDER,
	DEF,
	QUIETER
	
}
