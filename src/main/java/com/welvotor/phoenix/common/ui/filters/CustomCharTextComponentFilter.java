/*
 * Accepts only the characters given to the constructor, looked up in a 256-entry table indexed by
 * char value.
 */
package com.welvotor.phoenix.common.ui.filters;

import java.util.Arrays;

public class CustomCharTextComponentFilter extends BaseTextComponentFilter {

	boolean[] allowed = new boolean[256];
	
	public CustomCharTextComponentFilter(char[] allowedChars){
		Arrays.fill(allowed, false);
		for(int i = 0; i < allowedChars.length; i++){
			allowed[allowedChars[i]] = true;
		}
	}
	
	@Override
	public boolean isValidInput(char input, String currentText, int offset) {
		// A char value of 256 or more falls outside the table and throws
		// ArrayIndexOutOfBoundsException.
		return allowed[input];
	}
}
