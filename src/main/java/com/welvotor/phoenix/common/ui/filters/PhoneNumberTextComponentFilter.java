/*
 * Accepts digits and the symbols #, *, -, w and comma until the text reaches maxChars characters,
 * 24 by default.
 */
package com.welvotor.phoenix.common.ui.filters;

public class PhoneNumberTextComponentFilter extends BaseTextComponentFilter {
	private static final char[] validChars = { '#', '*', '-', 'w', ',' };
	private static final char PAUSE = ',';
	private final int maxChars;

	public PhoneNumberTextComponentFilter() {
		this(24);
	}

	public PhoneNumberTextComponentFilter(int maxCharacters) {
		this.maxChars = maxCharacters;
	}

	@Override
	public boolean isValidInput(char input, String currentText, int offset) {
		// This length check comes before the character is looked at, so at the limit even a digit
		// is refused.
		if (currentText.length() == maxChars) {
			return false;
		}

		// A pause may not start the number
		if (PAUSE == input) {
			return offset > 0;
		}

		if (input >= '0' && input <= '9') {
			return true;
		} else {
			for (char c : validChars) {
				if (input == c) {
					return true;
				}
			}
		}

		return false;
	}
}
