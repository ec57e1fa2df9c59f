/*
 * Extension length choices, NOT_USED or one to seven digits, with no display-value mapping.
 */
package com.welvotor.phoenix.commands.optionsMenu.transferPreferences;

public enum ExtLength {
	NOT_USED,
	DIGITS_1,
	DIGITS_2,
	DIGITS_3,
	DIGITS_4,
	DIGITS_5,
	DIGITS_6,
	DIGITS_7;
}
