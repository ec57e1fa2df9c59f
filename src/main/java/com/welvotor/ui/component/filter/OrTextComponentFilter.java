/*
 * Accepts a character when any child accepts it, checking in order and stopping at the first yes;
 * with no children, nothing passes.
 */
package com.welvotor.ui.component.filter;

public class OrTextComponentFilter extends BaseTextComponentFilter {

	private BaseTextComponentFilter[] filters;
	
	public OrTextComponentFilter(BaseTextComponentFilter ... filters)
	{
		this.filters = filters;
	}

	@Override
	public boolean isValidInput(char input, String currentText, int offset)
	{
		for(BaseTextComponentFilter filter : filters)
		{
			// Calls isValidInput directly, so the children's range-check settings are not
			// consulted.
			if(filter.isValidInput(input, currentText, offset))
				return true;
		}
		return false;
	}
}
