/*
 * Once the text is exactly "0", refuses any further character; e.g. '5' after "0" is dropped,
 * while replacing a selected "0" is allowed because the replaced span is excluded from the text
 * checked.
 */
package com.welvotor.ui.component.filter;

public class SingleZeroFilter extends BaseTextComponentFilter {

	@Override
	public boolean isValidInput(char input, String currentText, int offset) {
		if(currentText.length() == 1 && currentText.charAt(0) == '0')
			return false;
		return true;
	}

}
