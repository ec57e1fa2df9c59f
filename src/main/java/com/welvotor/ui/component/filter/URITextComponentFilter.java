/*
 * Accepts a typed character only if it is not a backspace and the resulting text, built by the
 * inherited constructFullString, parses as a java.net.URI.
 */
package com.welvotor.ui.component.filter;

import java.net.URI;

public class URITextComponentFilter extends BaseTextComponentFilter {
	public URITextComponentFilter() {
	}

	@Override
	public boolean isValidInput(char input, String currentText, int offset) {
		if (input == '\b') {
			return false;
		}
		try {
			new URI(constructFullString(input, currentText, offset));
		} catch (Exception ex) {
			return false;
		}
		return true;
	}
}
