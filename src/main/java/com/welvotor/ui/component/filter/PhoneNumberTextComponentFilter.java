/*
 * Accepts digits and a few dialling symbols, up to a maximum length that defaults to 24.
 */
package com.welvotor.ui.component.filter;

public class PhoneNumberTextComponentFilter extends BaseTextComponentFilter {
	
	private static final char[] validChars = {'#', '*', '-', 'w', ','};
	private static final char PAUSE = ',';
	
	private final int maxChars;
	
	public PhoneNumberTextComponentFilter()
	{
		this(24);
	}
	
	public PhoneNumberTextComponentFilter(int maxCharacters)
	{
		maxChars = maxCharacters;
	}
	
	@Override
	public boolean isValidInput(char input, String currentText, int offset)
	{
		// Once the text is at maxChars, no character is accepted.
		if(currentText.length() == maxChars)
			return false;
		if(input >= '0' && input <= '9')
			return true;
		for(char c : validChars)
			if(input == c)
				return true;
		if(PAUSE == input)
			return offset > 0;
		return false;
	}
}
