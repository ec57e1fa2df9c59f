/*
 * Checks that an extension's MAC address is unique among all extensions, ignoring case, and lets
 * the UniqueValueConstraint base compare across the list. Phone models that need no MAC always
 * pass. Two RTX_3080 extensions are never counted as matching objects.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.constraints.UniqueValueConstraint;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.rules.constraint.property.PropertyConstraint;

public class DuplicateMACConstraint extends UniqueValueConstraint {

	private static final String PHONE_MODEL_PROP = "phoneModel";

	public DuplicateMACConstraint(PropertyConstraint... additionalConstraints) {
		super("ipExtensionDetails.macAddress", "allExtensions", "displayName", additionalConstraints);
	}

	@Override
	public boolean isDependentOn(String propertyName) {
		// Also re-checks when phoneModel changes, since both the test and the object comparison
		// read it.
		return PHONE_MODEL_PROP.equals(propertyName) || super.isDependentOn(propertyName);
	}

	@Override
	protected boolean test(PropertyAccessStrategy currentAccess) {
		PhoneModelEnum currentModel = (PhoneModelEnum) currentAccess.getPropertyValue(PHONE_MODEL_PROP);
		// Models whose isMacRequired is false pass without comparing against other extensions.
		if (!currentModel.isMacRequired()) {
			return true;
		}
		return super.test(currentAccess);
	}

	@Override
	protected boolean areObjectsEqual(PropertyAccessStrategy currentAccess,
			PropertyAccessStrategy otherAccess) {
		PhoneModelEnum currentModel = (PhoneModelEnum) currentAccess.getPropertyValue(PHONE_MODEL_PROP);
		PhoneModelEnum otherModel = (PhoneModelEnum) otherAccess.getPropertyValue(PHONE_MODEL_PROP);

		// Both must be RTX_3080; one RTX_3080 and another model still go to the base comparison.
		if (currentModel == PhoneModelEnum.RTX_3080 && otherModel == PhoneModelEnum.RTX_3080) {
			return false;
		}
		return super.areObjectsEqual(currentAccess, otherAccess);
	}

	@Override
	protected boolean areValuesEqual(Object currentValue, Object otherValue) {
		// Two nulls count as equal and one null as different. Otherwise the strings are compared
		// ignoring case, so "00:1A" and "00:1a" clash.
		if (currentValue == null && otherValue == null) {
			return true;
		}

		if (currentValue == null && otherValue != null) {
			return false;
		}

		if (currentValue != null && otherValue == null) {
			return false;
		}

		return ((String) currentValue).equalsIgnoreCase((String) otherValue);
	}

}
