/*
 * Accepts any character while the text is shorter than maxChars, so with 12 the twelfth passes and
 * the thirteenth does not.
 */
package com.welvotor.phoenix.common.ui.filters;

public class LimitedDigitTextComponentFilter extends BaseTextComponentFilter {

    private int maxChars;

    public LimitedDigitTextComponentFilter(int maxChars){
        this.maxChars = maxChars;
    }

	@Override
	public boolean isValidInput(char input, String currentText, int offset) {
        return currentText.length()+1 <= maxChars;
	}
}
