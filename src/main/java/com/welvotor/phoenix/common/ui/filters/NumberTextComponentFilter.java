/*
 * Accepts only the ASCII digits 0 through 9, whatever the current text.
 */
package com.welvotor.phoenix.common.ui.filters;

public class NumberTextComponentFilter extends BaseTextComponentFilter {

	@Override
	public boolean isValidInput(char input, String currentText, int offset) {
		return input >= '0' && input <= '9';
	}
}
