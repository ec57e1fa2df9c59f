/*
 * Six selectable ring patterns: a regular one and five alternates.
 */
package com.welvotor.model;

public enum RingGroupPattern {

	RINGPATTERN_REG,
	RINGPATTERN_ALT1,
	RINGPATTERN_ALT2,
	RINGPATTERN_ALT3,
	RINGPATTERN_ALT4,
	RINGPATTERN_ALT5;
}
