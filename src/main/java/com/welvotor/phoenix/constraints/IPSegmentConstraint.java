/*
 * Accepts a property whose text parses as a decimal integer from 0 to 255, so "192" passes while
 * "256" and "12a" fail.
 */
package com.welvotor.phoenix.constraints;

import org.springframework.binding.PropertyAccessStrategy;

public class IPSegmentConstraint extends AbstractPhoenixConstraint {

	public IPSegmentConstraint(String propertyName) {
		super(propertyName, "IPSegmentConstraint.label");
	}


	protected boolean test(PropertyAccessStrategy accessStrategy) {
		try {
			// A null value throws NullPointerException here, and the catch below does not handle
			// it.
			String value = accessStrategy.getPropertyValue(getPropertyName()).toString();
			int acceptable = Integer.parseInt(value);

			return acceptable >= 0 && acceptable <= 255;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}
