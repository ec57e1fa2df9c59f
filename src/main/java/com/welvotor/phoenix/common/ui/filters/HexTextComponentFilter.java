/*
 * Admits a typed character by its own value alone; the current text and offset play no part.
 */
package com.welvotor.phoenix.common.ui.filters;

/**
 * Accepts hexadecimal digits only (0-9, a-f, A-F).
 */
public class HexTextComponentFilter extends BaseTextComponentFilter {

	@Override
	public boolean isValidInput(char input, String currentText, int offset) {
		return (input >= '0' && input <= '9') || (input >= 'a' && input <= 'f') || (input >= 'A' && input <= 'F');
	}
}
