/*
 * Accepts a property value as an e-mail address only if it fits the length limit, does not start
 * with a dot, has no run of dots and matches the address pattern as a whole.
 */
package com.welvotor.phoenix.constraints;

import java.util.regex.Pattern;

import org.springframework.binding.PropertyAccessStrategy;

public class EmailAddressConstraint extends AbstractPhoenixConstraint {
	final static Pattern VALID_EMAIL = Pattern.compile("[A-Za-z0-9\\._\\-~#*'\\$\\!\\%\\&\\{\\}\\|\\+/=^`]+[A-Za-z0-9_\\-~#*'\\$\\!\\%\\&\\{\\}\\|\\+/=^`]+@[\\-A-Za-z0-9]+[\\-A-Za-z0-9\\.]+[A-Za-z]");
	/**
	 * The character class holds both a backslash and a dot, so any run of two or more of them,
	 * such as "a..b", is rejected.
	 */
	final static Pattern TOO_MANY_DOTS = Pattern.compile("[\\\\.]{2,}");
	private final int maxLength;

	public EmailAddressConstraint(String propertyName, int maxLength) {
		super(propertyName);
		this.maxLength = maxLength;
	}

	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		// A null property value throws here on toString.
		String value = accessStrategy.getPropertyValue(getPropertyName())
				.toString();
		if (value.length() <= maxLength) {
			if(value.startsWith("."))
				return false;
			if(TOO_MANY_DOTS.matcher(value).find())
				return false;
			return VALID_EMAIL.matcher(value)
					.matches();
		} else
			return false;
	}

}
