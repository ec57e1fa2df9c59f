/*
 * Ring patterns a group can use, saved through the ringPattern property.
 */
package com.welvotor.phoenix.ringgroups;

public enum RingPattern {

	RINGPATTERN_REG,
	RINGPATTERN_ALT1,
	RINGPATTERN_ALT2,
	RINGPATTERN_ALT3,
	RINGPATTERN_ALT4,
	RINGPATTERN_ALT5;

}
