/*
 * Accepts only the digits 0 to 9, each judged on its own.
 */
package com.welvotor.ui.component.filter;

public class NumberTextComponentFilter extends BaseTextComponentFilter {

	@Override
	public boolean isValidInput(char input, String currentText, int offset) {
		return (input >= '0' && input <= '9');
	}

}
