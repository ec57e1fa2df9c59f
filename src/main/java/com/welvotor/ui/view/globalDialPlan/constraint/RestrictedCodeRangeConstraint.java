package com.welvotor.ui.view.globalDialPlan.constraint;

import com.welvotor.ui.constraints.AbstractPhoenixConstraint;

import org.springframework.binding.PropertyAccessStrategy;

public class RestrictedCodeRangeConstraint extends AbstractPhoenixConstraint {

	public RestrictedCodeRangeConstraint(String propertyName) {
		super(propertyName, "RestrictedCodeRangeConstraint.label");

	}
	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		Object value = accessStrategy.getPropertyValue(getPropertyName());
		// A new location's code is null until it is filled in; it counts as empty.
		String numberType = value == null ? "" : value.toString();

		// Passes only for a value of two or three characters.
		if (numberType.length() < 2 || numberType.length() > 3)
			return false;
		else
			return true;
	}
}
