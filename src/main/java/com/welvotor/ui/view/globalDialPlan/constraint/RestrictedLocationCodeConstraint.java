package com.welvotor.ui.view.globalDialPlan.constraint;

import com.welvotor.ui.constraints.AbstractPhoenixConstraint;

import org.springframework.binding.PropertyAccessStrategy;

public class RestrictedLocationCodeConstraint extends AbstractPhoenixConstraint {

	public RestrictedLocationCodeConstraint(String propertyName) {
		super(propertyName, "RestrictedLocationCodeConstraint.label");
	}

	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		Object value = accessStrategy.getPropertyValue(getPropertyName());
		// A new location's code is null until it is filled in; it counts as empty.
		String numberType = value == null ? "" : value.toString();
		// Rejects any value that starts with 9 or 0.
		if (numberType.startsWith("9") || numberType.startsWith("0"))
			return false;
		else
			return true;
	}

}
