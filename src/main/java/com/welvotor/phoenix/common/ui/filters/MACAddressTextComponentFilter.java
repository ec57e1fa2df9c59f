/*
 * Limits input to twelve characters that HexTextComponentFilter also accepts.
 */
package com.welvotor.phoenix.common.ui.filters;

public class MACAddressTextComponentFilter extends AndTextComponentFilter {
	
	public MACAddressTextComponentFilter(){
		super(new LimitedDigitTextComponentFilter(12), new HexTextComponentFilter());
	}
}
