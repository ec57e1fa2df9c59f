/*
 * Accepts a character when the text, with it inserted at the offset, holds only the listed address
 * characters and has no run of consecutive dots; backspace is refused.
 */
package com.welvotor.phoenix.common.ui.filters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailTextComponentFilter extends BaseTextComponentFilter {
	static final Pattern VALID_EMAIL = Pattern.compile("[A-Za-z0-9\\.\\@_\\-~#*'\\$\\!\\%\\&\\{\\}\\|\\+/=^`]+");
	static final Pattern TOO_MANY_DOTS = Pattern.compile("[\\\\.]{2,}");
	
	@Override
	public boolean isValidInput(char input, String currentText, int offset) {
		try{		
			if (input == '\b') return false;
			String before = currentText.substring(0, offset);
			String after = currentText.substring(offset, currentText.length());
			String concat = before+input+after;
			Matcher validMatcher = VALID_EMAIL.matcher(concat);
			Matcher invalidMatcher = TOO_MANY_DOTS.matcher(concat);
			if(invalidMatcher.find()){
				return false;
			}
			return validMatcher.matches();
		}catch(IndexOutOfBoundsException e){
			return false;
		}
	}
}
