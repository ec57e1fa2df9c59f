/*
 * Five playback volume levels, loudest first, which OnHoldLoader reads and writes through an enum
 * data access type.
 */
package com.welvotor.phoenix.onhold;

public enum PlayVolume {
	VOL_LOUDEST,
	VOL_LOUDER,
	VOL_DEFAULT,
	VOL_QUIETER,
	VOL_QUIETEST

}
