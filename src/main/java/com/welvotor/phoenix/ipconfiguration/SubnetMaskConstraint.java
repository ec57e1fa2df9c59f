package com.welvotor.phoenix.ipconfiguration;

import com.welvotor.phoenix.constraints.AbstractPhoenixConstraint;

import org.springframework.binding.PropertyAccessStrategy;

/**
 * A subnet mask: four octets of 0 to 255 whose bits are ones followed only by zeros (for example
 * 255.255.255.0).
 */
public class SubnetMaskConstraint extends AbstractPhoenixConstraint {

	public SubnetMaskConstraint(String propertyName) {
		super(propertyName);
	}

	protected boolean test(PropertyAccessStrategy accessStrategy) {
		String subnetMask = (String) accessStrategy.getPropertyValue(getPropertyName());
		if (subnetMask == null) {
			return false;
		}
		// The -1 limit keeps trailing empty parts. For example, "1.2.3.4." splits into five parts
		// and fails the length check instead of passing as four.
		String[] octets = subnetMask.split("\\.", -1);
		if (octets.length != 4) {
			return false;
		}
		long mask = 0;
		for (String octet : octets) {
			try {
				int value = Integer.parseInt(octet);
				if (value < 0 || value > 255) {
					return false;
				}
				mask = (mask << 8) | value;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		// the inverted mask plus one must be a power of two: ones then zeros only
		long inverted = ~mask & 0xFFFFFFFFL;
		return (inverted & (inverted + 1)) == 0;
	}
}
