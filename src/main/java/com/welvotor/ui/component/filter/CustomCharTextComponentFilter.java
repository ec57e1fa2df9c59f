/*
 * Accepts only characters from a list given at construction, held as a 256-entry lookup table.
 */
package com.welvotor.ui.component.filter;

import java.util.Arrays;

public class CustomCharTextComponentFilter extends BaseTextComponentFilter
{
	boolean[] allowed = new boolean[256];
	
	public CustomCharTextComponentFilter(char... allowedChars) {
		Arrays.fill(allowed, false);
		for(int i=0; i<allowedChars.length; i++) {
			allowed[allowedChars[i]] = true;
		}
	}
	
	@Override
	public boolean isValidInput(char input, String currentText, int offset)
	{
		// Characters at or above 256 are rejected.
		return input < allowed.length && allowed[input];
	}
}
