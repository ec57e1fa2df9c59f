/*
 * Parses the property's string form as an int and accepts 0 through 255 inclusive. "256" and
 * non-numeric text such as "12a" fail. Integer.parseInt does not trim, so " 12" fails too.
 */
package com.welvotor.ui.constraints;

import org.springframework.binding.PropertyAccessStrategy;

/**
 * Tests a single IP address segment for a value from 0 to 255
 * 
 *
 */
public class IPSegmentConstraint extends AbstractPhoenixConstraint {

	public IPSegmentConstraint(String nameOfPropertyToConstraint) {
		super(nameOfPropertyToConstraint, "IPSegmentConstraint.label");
	}

	@Override
	protected boolean test(PropertyAccessStrategy pas) {
		int acceptable = 0;
		try {
			String strVal = pas.getPropertyValue(this.getPropertyName()).toString();
			acceptable = Integer.parseInt(strVal);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return (acceptable >= 0 && acceptable <= 255) ? true : false;
	}
	
}
