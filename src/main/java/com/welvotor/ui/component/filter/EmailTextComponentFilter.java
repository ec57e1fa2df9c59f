/*
 * Accepts a character only when the text with that character inserted still consists solely of
 * allowed address characters and has no run of two or more dots (or backslashes).
 */
package com.welvotor.ui.component.filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailTextComponentFilter extends BaseTextComponentFilter {

	/**
	 * Allowed characters for an address; the whole text must consist of them.
	 */
	static final Pattern VALID_EMAIL = Pattern.compile("[A-Za-z0-9\\.\\@_\\-~#*'\\$\\!\\%\\&\\{\\}\\|\\+/=^`]+");
	static final Pattern TOO_MANY_DOTS = Pattern.compile("[\\\\.]{2,}");
	@Override
	public boolean isValidInput(char input, String currentText, int offset) {
		try
		{
			// A backspace character is never inserted.
			if (input == '\b')
				return false;
			String before = currentText.substring(0, offset);
			String after = currentText.substring(offset, currentText.length());
			String concat = before + input + after;
			Matcher validMatcher = VALID_EMAIL.matcher(concat);
			Matcher invalidMatcher = TOO_MANY_DOTS.matcher(concat);
			// E.g. typing '.' after "a." gives "a..", which is refused.
			if(invalidMatcher.find())
				return false;
			return validMatcher.matches();
		} catch(IndexOutOfBoundsException e) {
			return false;
		}
	}
}
