/*
 * Validates the MAC address of an extension. For phone models that require one it must be present
 * and exactly 12 characters long, and every other model passes.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.constraints.AbstractPhoenixConstraint;

import org.springframework.binding.PropertyAccessStrategy;

public class MissingMacAddressConstraint extends AbstractPhoenixConstraint {

	private static final String MODEL_PROPERTY = "phoneModel";

	public MissingMacAddressConstraint() {
		super("ipExtensionDetails.macAddress");
	}

	@Override
	public boolean isDependentOn(String propertyName) {
		// Also depending on phoneModel makes a model change re-run the check.
		return super.isDependentOn(propertyName) || MODEL_PROPERTY.equals(propertyName);
	}

	protected boolean test(PropertyAccessStrategy currentAccess) {
		PhoneModelEnum model = (PhoneModelEnum) currentAccess.getPropertyValue(MODEL_PROPERTY);
		if (model != null && model.isMacRequired()) { //	MAC address only required for certain models
			String currentMacAddress = (String) currentAccess.getPropertyValue(getPropertyName());
			// Only the length is checked: 001122334455 passes, while an 11-character value or null
			// fails.
			if (null == currentMacAddress || currentMacAddress.length() != 12) {
				return false;
			}
		}
		return true;
	}

}
