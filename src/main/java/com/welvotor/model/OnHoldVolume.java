/*
 * Five volume levels ordered from loudest to quietest, with the default in the middle.
 */
package com.welvotor.model;

public enum OnHoldVolume {

	VOL_LOUDEST,
	VOL_LOUDER,
	VOL_DEFAULT,
	VOL_QUIETER,
	VOL_QUIETEST

}
