/*
 * Combines filters so that a character passes only when every child accepts it; with no children,
 * every character passes.
 */
package com.welvotor.ui.component.filter;

import java.util.Arrays;

public class AndTextComponentFilter extends BaseTextComponentFilter {

	private BaseTextComponentFilter[] filters;
	
	public AndTextComponentFilter(BaseTextComponentFilter ... filters)
	{
		this.filters = filters;
	}
	
	public void addFilter(BaseTextComponentFilter filter)
	{
		// Grows the array by copying it into one that is one slot longer.
		filters = Arrays.copyOf(filters, filters.length+1);
		filters[filters.length-1] = filter;
	}
	
	@Override
	public boolean isValidInput(char input, String currentText, int offset) {
		// Calls isValidInput directly, so the children's own range-check settings play no part;
		// only this filter's checkInput range check applies.
		for(BaseTextComponentFilter filter : filters)
			if(!filter.isValidInput(input, currentText, offset))
				return false;
		return true;
	}
}
