/*
 * Accepts a property whose text is exactly twelve hex digits in either case, with no separators,
 * and rejects null.
 */
package com.welvotor.phoenix.constraints;

import java.util.regex.Pattern;

import org.springframework.binding.PropertyAccessStrategy;

public class MACAddressConstraint extends AbstractPhoenixConstraint {
	/**
	 * matches() below needs the whole string to fit, so "aabbccddeeff" passes but a
	 * colon-separated form fails.
	 */
	private static final Pattern MAC_FILTER = Pattern
			.compile("[a-fA-F0-9]{12}+");

	public MACAddressConstraint(String propertyName) {
		super(propertyName);
	}

	@Override
	public boolean test(PropertyAccessStrategy accessStrategy) {
		Object value = accessStrategy.getPropertyValue(getPropertyName());
		if (value != null) {
			return MAC_FILTER.matcher(value.toString()).matches();
		}
		return false;
	}

}
