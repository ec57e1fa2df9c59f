package com.welvotor.ui.component.filter;

/**
 * Accepts what the current version's VoIP number filter accepts: digits, and a leading '+' when
 * allowed.
 */
public class VoIPNumberFilter extends BaseTextComponentFilter {

	private final com.welvotor.phoenix.common.ui.filters.VoIPNumberFilter filter;

	/**
	 * allowPlus goes to the wrapped filter; the base range check still runs before it.
	 */
	public VoIPNumberFilter(boolean allowPlus) {
		this.filter = new com.welvotor.phoenix.common.ui.filters.VoIPNumberFilter(allowPlus);
	}

	@Override
	protected boolean isValidInput(char input, String currentText, int offset) {
		return filter.isValidInput(input, currentText, offset);
	}
}
