/*
 * Accepts at most 12 characters, each of which HexTextComponentFilter must also accept.
 */
package com.welvotor.ui.component.filter;

public class MACAddressTextComponentFilter extends AndTextComponentFilter {
	
	public MACAddressTextComponentFilter()
	{
		super(new LimitedDigitTextComponentFilter(12), new HexTextComponentFilter());
	}
}
