/*
 * Accepts a non-null property whose string form is exactly twelve hex digits in either case, such
 * as "0123456789ab". Separators such as colons, or any other length, fail. The default message key
 * "MACAddressConstraint.label" applies.
 */
package com.welvotor.ui.constraints;

import java.util.regex.Pattern;

import org.springframework.binding.PropertyAccessStrategy;

/**
 * Tests a MAC address written as exactly 12 hex digits without separators
 * 
 */
public class MACAddressConstraint extends AbstractPhoenixConstraint {

	private static final Pattern MAC_FILTER = Pattern.compile("[a-fA-F0-9]{12}+");
	
	public MACAddressConstraint(String propertyName) {
		super(propertyName);
	}

	@Override
	public boolean test(PropertyAccessStrategy pas) {
		Object value = pas.getPropertyValue(this.getPropertyName());
		if (value != null) {
			return MAC_FILTER.matcher(value.toString()).matches();
		}
		return false;
	}

}
