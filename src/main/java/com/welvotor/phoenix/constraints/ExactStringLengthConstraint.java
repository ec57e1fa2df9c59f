/*
 * Passes when the text form of a property has exactly the given length, and that length is the
 * only message argument.
 */
package com.welvotor.phoenix.constraints;

import org.springframework.binding.PropertyAccessStrategy;

public class ExactStringLengthConstraint extends AbstractPhoenixConstraint {

	protected int length;

	public ExactStringLengthConstraint(String propertyName, int length) {
		super(propertyName, "ExactStringLengthConstraint.label", length);
		this.length = length;
	}

	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		// A null value throws here on toString.
		String value = accessStrategy.getPropertyValue(getPropertyName())
				.toString();
		return value.length() == length;
	}

}
