/*
 * Passes only when the property's string form has exactly the given length, which is also the
 * message argument. With length 4, "abcd" passes and "abc" fails.
 */
package com.welvotor.ui.constraints;

import org.springframework.binding.PropertyAccessStrategy;

/**
 * Tests if the string length is exactly length
 * 
 *
 */
public class ExactStringLengthConstraint extends AbstractPhoenixConstraint {

	protected int length;
	
	public ExactStringLengthConstraint(String nameOfPropertyToConstraint, int length) {
		super(nameOfPropertyToConstraint, 
				"ExactStringLengthConstraint.label",
				Integer.valueOf(length));
		this.length = length;
	}

	@Override
	protected boolean test(PropertyAccessStrategy pas) {
		String value = pas.getPropertyValue(this.getPropertyName()).toString();
		return (value.length() == length) ? true : false;
	}

}
