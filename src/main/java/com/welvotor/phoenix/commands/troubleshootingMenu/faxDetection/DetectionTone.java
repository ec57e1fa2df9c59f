/*
 * Choices for the detection tone setting, listed as radio buttons in declaration order.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.faxDetection;

public enum DetectionTone {
	TONES_1,
	TONES_2
}
