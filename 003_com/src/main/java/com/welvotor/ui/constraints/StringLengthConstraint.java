package com.welvotor.ui.constraints;

import org.springframework.binding.PropertyAccessStrategy;

public class StringLengthConstraint extends AbstractPhoenixConstraint {
	private int minLength;
	private int maxLength;

	/**
	 * The bounds are also passed as message args.
	 */
	public StringLengthConstraint(String propertyName, int minLength, int maxLength) {
		super(propertyName, "StringLengthConstraint.label", Integer.valueOf(minLength), Integer.valueOf(maxLength));
		this.minLength = minLength;
		this.maxLength = maxLength;
	}

	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		// A null property value throws here. The value's toString is measured, and both bounds are
		// inclusive.
		String value = accessStrategy.getPropertyValue(getPropertyName()).toString();
		return (value.length() >= minLength && value.length() <= maxLength);
	}
}
