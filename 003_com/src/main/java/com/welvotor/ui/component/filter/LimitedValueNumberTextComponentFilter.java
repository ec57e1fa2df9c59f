package com.welvotor.ui.component.filter;

/**
 * Accepts a character only when the resulting text is a whole number in [minValue, maxValue].
 */
public class LimitedValueNumberTextComponentFilter extends BaseTextComponentFilter {

	private int maxValue;
	private int minValue;

	public LimitedValueNumberTextComponentFilter(int minValue, int maxValue)
	{
		this.maxValue = maxValue;
		this.minValue = minValue;
	}
	
	public int getMinValue()
	{
		return minValue;
	}
	
	public int getMaxValue()
	{
		return maxValue;
	}
	
	@Override
	public boolean isValidInput(char input, String currentText, int offset) 
	{ 
		try {
			String fullStr = constructFullString(input, currentText, offset);
			// Leading zeros are refused: "0" is allowed, but "05" or "00" is not.
			if(fullStr.startsWith("0") && fullStr.length() > 1)
				return false;
			int val = Integer.parseInt(fullStr);
			if(val > maxValue || val < minValue)
				return false;
			return true;
		} catch(NumberFormatException e) {
			// Non-digits, a lone "-" and values beyond int range all fail to parse and are
			// rejected.
			return false;
		}
	}

}
