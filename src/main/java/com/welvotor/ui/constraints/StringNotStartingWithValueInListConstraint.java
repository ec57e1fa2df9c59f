package com.welvotor.ui.constraints;

import org.springframework.binding.PropertyAccessStrategy;

/**
 * Passes if the property neither equals nor starts with any value of the list property.
 */
public class StringNotStartingWithValueInListConstraint extends NotInListConstraint {

	private final String listProperty;

	public StringNotStartingWithValueInListConstraint(String nameOfPropertyToConstrain, String constraintListPropertyName) {
		super(nameOfPropertyToConstrain, constraintListPropertyName);
		this.listProperty = constraintListPropertyName;
		// Replaces the list constraint's message key, so a failure reports the prefix rule.
		setType("StringNotStartingWithValueInListConstraint.label");
	}

	@Override
	protected boolean test(PropertyAccessStrategy pas) {
		// The equal case and the message arguments are left to the list constraint.
		if (!super.test(pas)) {
			return false;
		}
		Object value = pas.getPropertyValue(getPropertyName());
		// A null value has no prefix to test, so it passes once the list check has passed.
		if (value == null) {
			return true;
		}
		// The list property must hold an Object array. Each element is compared through
		// String.valueOf, so a null element is taken as the text "null".
		for (Object element : (Object[]) pas.getPropertyValue(listProperty)) {
			if (String.valueOf(value).startsWith(String.valueOf(element))) {
				return false;
			}
		}
		return true;
	}
}
