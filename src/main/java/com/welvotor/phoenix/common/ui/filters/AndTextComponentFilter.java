/*
 * Accepts a character only when every wrapped filter's isValidInput accepts it, stopping at the
 * first refusal; with no wrapped filters every character passes.
 */
package com.welvotor.phoenix.common.ui.filters;

public class AndTextComponentFilter extends BaseTextComponentFilter {

	private BaseTextComponentFilter[] filters;
	
	public AndTextComponentFilter(BaseTextComponentFilter... filters){
		this.filters = filters;
	}
	
	@Override
	public boolean isValidInput(char input, String currentText, int offset) {
		for(BaseTextComponentFilter filter : filters){
			if(!filter.isValidInput(input, currentText, offset)){
				return false;
			}
		}
		return true;
	}
}
