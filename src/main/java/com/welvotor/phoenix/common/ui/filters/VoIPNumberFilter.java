package com.welvotor.phoenix.common.ui.filters;

/**
 * Characters of a VoIP number: digits, and, when allowed, a leading '+' for an international
 * number.
 */
public class VoIPNumberFilter extends BaseTextComponentFilter {

	private final boolean allowPlus;

	public VoIPNumberFilter(boolean allowPlus) {
		this.allowPlus = allowPlus;
	}

	@Override
	public boolean isValidInput(char input, String currentText, int offset) {
		if (input == '+') {
			// A '+' is taken only as the first character and only once, so none can be typed into
			// the middle.
			return allowPlus && offset == 0 && !currentText.startsWith("+");
		}
		return input >= '0' && input <= '9';
	}
}
