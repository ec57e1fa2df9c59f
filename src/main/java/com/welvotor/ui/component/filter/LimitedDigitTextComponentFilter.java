/*
 * Limits text length without looking at which character is typed.
 */
package com.welvotor.ui.component.filter;

public class LimitedDigitTextComponentFilter extends BaseTextComponentFilter {

	private int maxChars;

	public LimitedDigitTextComponentFilter(int maxChars)
	{
		this.maxChars = maxChars;
	}
	
	@Override
	public boolean isValidInput(char input, String currentText, int offset) 
	{ 
		// E.g. with maxChars 12, text of length 11 accepts one more character and length 12
		// accepts none; during a replace the length excludes the selected span.
		return (currentText.length()+1 <= maxChars);
	}

}
