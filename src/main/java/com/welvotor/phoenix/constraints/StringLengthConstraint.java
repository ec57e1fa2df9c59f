/*
 * Passes when the text form of a property has a length within an inclusive range, and those bounds
 * are also the message arguments.
 */
package com.welvotor.phoenix.constraints;

import org.springframework.binding.PropertyAccessStrategy;

public class StringLengthConstraint extends AbstractPhoenixConstraint {

	private int minLength;
	private int maxLength;

	public StringLengthConstraint(String propertyName, int minLength,
			int maxLength) {
		super(propertyName, "StringLengthConstraint.label", minLength,
				maxLength);
		this.minLength = minLength;
		this.maxLength = maxLength;
	}

	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		// A null value throws here on toString.
		String value = accessStrategy.getPropertyValue(getPropertyName())
				.toString();
		// With min 2 and max 4, "ab" and "abcd" pass while "a" and "abcde" fail.
		return value.length() >= minLength && value.length() <= maxLength;
	}

}
