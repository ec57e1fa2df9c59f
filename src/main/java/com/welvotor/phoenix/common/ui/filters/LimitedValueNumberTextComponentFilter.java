package com.welvotor.phoenix.common.ui.filters;

public class LimitedValueNumberTextComponentFilter extends BaseTextComponentFilter {

    private int maxValue;
    private int minValue;

    public LimitedValueNumberTextComponentFilter(int minValue, int maxValue) {
        this.maxValue = maxValue;
        this.minValue = minValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    @Override
	public boolean isValidInput(char input, String currentText, int offset) {
        try{
        	String fullStr = constructFullString(input, currentText, offset);
        	// Refuses leading zeros, e.g. "07"; a lone "0" passes.
        	if(fullStr.startsWith("0") && fullStr.length() > 1){
        		return false;
        	}

        	// A lone minus sign passes only when negative values are allowed.
        	if("-".equals(fullStr)){
        		return minValue < 0;
        	}

        	// A value beyond int range throws and is refused.
        	int val = Integer.parseInt(fullStr);

        	// Both bounds are inclusive; a partial value passes while more digits can still bring it within them.
        	return canBecomeValid(val);
        }catch(NumberFormatException e){
           return false;
        }
    }

    private boolean canBecomeValid(int val) {
        if (val == 0) {
            return !(val > maxValue || val < minValue);
        }
        long lo = val;
        long hi = val;
        while (val > 0 ? lo <= maxValue : hi >= minValue) {
            if (hi >= minValue && lo <= maxValue) {
                return true;
            }
            lo = val > 0 ? lo * 10 : lo * 10 - 9;
            hi = val > 0 ? hi * 10 + 9 : hi * 10;
        }
        return false;
    }
}
