/*
 * Passes each check of a typed character, the current text and the offset to one hexadecimal
 * filter created with the object.
 */
package com.welvotor.ui.component.filter;

/**
 * Accepts what the current version's hexadecimal filter accepts.
 */
public class HexTextComponentFilter extends BaseTextComponentFilter {

	private final com.welvotor.phoenix.common.ui.filters.HexTextComponentFilter filter = new com.welvotor.phoenix.common.ui.filters.HexTextComponentFilter();

	@Override
	protected boolean isValidInput(char input, String currentText, int offset) {
		return filter.isValidInput(input, currentText, offset);
	}
}
