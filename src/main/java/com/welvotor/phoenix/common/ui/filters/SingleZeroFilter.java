/*
 * Refuses every character while the whole text is a lone 0; any other text accepts anything.
 */
package com.welvotor.phoenix.common.ui.filters;

public class SingleZeroFilter extends BaseTextComponentFilter {

	@Override
	public boolean isValidInput(char input, String currentText, int offset) {
		if(currentText.length() == 1 && currentText.charAt(0) == '0') {
			return false;
		}
		return true;
	}
}
