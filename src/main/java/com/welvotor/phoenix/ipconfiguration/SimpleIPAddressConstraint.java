/*
 * Accepts a property value as an address only if it is non-empty, does not end with a dot and has
 * no run of two or more dots or backslashes. No other shape check applies.
 */
package com.welvotor.phoenix.ipconfiguration;

import com.welvotor.phoenix.constraints.AbstractPhoenixConstraint;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.binding.PropertyAccessStrategy;

public class SimpleIPAddressConstraint extends AbstractPhoenixConstraint {
	
	/**
	 * The character class holds a dot and a backslash, so "10..0.1" fails.
	 */
	private static final Pattern TOO_MANY_DOTS = Pattern.compile("[\\\\.]{2,}");
	
	public SimpleIPAddressConstraint(String propertyName) {
		super(propertyName);
	}

	protected boolean test(PropertyAccessStrategy accessStrategy) {
		String subnetMask = (String)accessStrategy.getPropertyValue(getPropertyName());
		if(null == subnetMask || subnetMask.length() == 0)
			return false;
		if(subnetMask.endsWith("."))
			return false;
				
		Matcher matcher = TOO_MANY_DOTS.matcher(subnetMask);
		if(matcher.find())
			return false;
			
		return true;
		
	}

}
