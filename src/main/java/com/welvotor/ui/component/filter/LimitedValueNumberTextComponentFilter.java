package com.welvotor.ui.component.filter;

/**
 * Accepts a character only when the resulting text is a whole number that is in [minValue, maxValue]
 * or can still get there with more digits.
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
			// A lone minus sign passes only when negative values are allowed.
			if(fullStr.equals("-"))
				return minValue < 0;
			return canBecomeValid(Integer.parseInt(fullStr));
		} catch(NumberFormatException e) {
			// Non-digits and values beyond int range fail to parse and are rejected.
			return false;
		}
	}

	private boolean canBecomeValid(int val)
	{
		if(val == 0)
			return val <= maxValue && val >= minValue;
		// lo..hi spans the values that the digits typed so far can still become.
		long lo = val;
		long hi = val;
		while(val > 0 ? lo <= maxValue : hi >= minValue)
		{
			if(hi >= minValue && lo <= maxValue)
				return true;
			lo = val > 0 ? lo * 10 : lo * 10 - 9;
			hi = val > 0 ? hi * 10 + 9 : hi * 10;
		}
		return false;
	}

}
