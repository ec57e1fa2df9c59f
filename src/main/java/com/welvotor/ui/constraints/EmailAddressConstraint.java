package com.welvotor.ui.constraints;

import java.util.regex.Pattern;

import org.springframework.binding.PropertyAccessStrategy;

/**
 * Basic email verification based on commonly accepted RFC822 email addresses
 * <p>
 * Note: Does not test for email domains validity or disallowed's like escaped strings like \\",
 * too many names or invalid escapes
 * 
 */
public class EmailAddressConstraint extends AbstractPhoenixConstraint {

	static final Pattern VALID_EMAIL = Pattern.compile("[A-Za-z0-9\\._\\-~#*'\\$\\!\\%\\&\\{\\}\\|\\+/=^`]+[A-Za-z0-9_\\-~#*'\\$\\!\\%\\&\\{\\}\\|\\+/=^`]+@[\\-A-Za-z0-9]+[\\-A-Za-z0-9\\.]+[A-Za-z]");
	static final Pattern TOO_MANY_DOTS = Pattern.compile("[\\\\.]{2,}");
	final private int maxLength;

	
	public EmailAddressConstraint(String propertyName, int maxStringLength) {
		super(propertyName);
		this.maxLength = maxStringLength;
	}

	@Override
	protected boolean test(PropertyAccessStrategy pas) {
		// A null property value throws here.
		String email = pas.getPropertyValue(this.getPropertyName()).toString();
		// The length limit is checked before the patterns so overly long input fails early.
		if (email.length() > maxLength) {
			return false;
		}
		// A leading dot is rejected here because the pattern's first character class allows it.
		if (email.startsWith(".")) {
			return false;
		}
		if (TOO_MANY_DOTS.matcher(email).find()) {
			return false;
		}
		return VALID_EMAIL.matcher(email).matches();
	}
	
}
