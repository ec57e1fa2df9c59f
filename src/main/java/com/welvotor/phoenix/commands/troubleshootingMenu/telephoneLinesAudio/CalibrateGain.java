/*
 * Defines three gain settings that a line's calibration can take.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.telephoneLinesAudio;

public enum CalibrateGain {
	LOUDER,
	DEF,
	QUIETER
}
