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

        	// A sign alone or a value beyond int range throws and is refused.
        	int val = Integer.parseInt(fullStr);

        	// Both bounds are inclusive.
        	return !(val > maxValue || val < minValue);
        }catch(NumberFormatException e){
           return false;
        }
    }
}
