/*
 * Filters keystrokes in speed dial display names by checking the full text that
 * constructFullString builds from the typed character, the current text and the offset.
 */
package com.welvotor.ui.view.speeddials;

import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;

class SpeedDialDisplayNameComponentFilter extends LimitedValueNumberTextComponentFilter {
	public SpeedDialDisplayNameComponentFilter(int minValue, int maxValue) {
		super(minValue, maxValue);
	}
	
	@Override
	public boolean isValidInput(char input, String currentText, int offset){
		try {
			String fullStr = constructFullString(input, currentText, offset);
			
			// A leading '*' is allowed; the rest must be a number without leading zero
			if (fullStr.startsWith("*"))
				fullStr = fullStr.substring(1);
			// For example, "*" alone becomes empty and is accepted, "*05" and a lone "0" fail the
			// leading-zero check, and with a maximum of 99999 "100000" fails the range check.
			if (fullStr.length() == 0)
				return true;
			if (fullStr.startsWith("0"))
				return false;
			int val = Integer.parseInt(fullStr);
			if (val > getMaxValue() || val < getMinValue())
				return false;
		} catch (NumberFormatException e) {
			return false;
		}
		
		return true;
	}
}
