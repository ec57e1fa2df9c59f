/*
 * Accepts a character when any wrapped filter's isValidInput accepts it, stopping at the first
 * acceptance; with no wrapped filters every character is refused.
 */
package com.welvotor.phoenix.common.ui.filters;

public class OrTextComponentFilter extends BaseTextComponentFilter {

	private BaseTextComponentFilter[] filters;
	
	public OrTextComponentFilter(BaseTextComponentFilter... filters){
		this.filters = filters;
	}
	
	@Override
	public boolean isValidInput(char input, String currentText, int offset) {
		for(BaseTextComponentFilter filter : filters){
			if(filter.isValidInput(input, currentText, offset)){
				return true;
			}
		}
		return false;
	}
}
