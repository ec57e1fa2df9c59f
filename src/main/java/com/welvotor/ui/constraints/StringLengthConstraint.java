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
		// A null property value is measured as empty. The value's toString is measured, and both bounds are
		// inclusive.
		Object propertyValue = accessStrategy.getPropertyValue(getPropertyName());
		String value = propertyValue == null ? "" : propertyValue.toString();
		return (value.length() >= minLength && value.length() <= maxLength);
	}
}
