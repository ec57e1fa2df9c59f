/*
 * The three on-hold playback choices; OnHoldRingBack exposes each one as a boolean property, and
 * OnHoldLoader stores the choice through an enum data access type.
 */
package com.welvotor.phoenix.onhold;

public enum PlaySelection {
	ONHOLD_BEEP,
	ONHOLD_SRC,
	ONHOLD_FILE
}
