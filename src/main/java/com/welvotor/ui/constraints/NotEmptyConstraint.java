/*
 * Fails for null, for an empty collection, and for any other value whose string form is empty.
 * Other values are judged by their toString, so the Integer 0 counts as not empty.
 */
package com.welvotor.ui.constraints;

import java.util.Collection;

import org.springframework.binding.PropertyAccessStrategy;

/**
 * Tests the string or Collection length of the content of the property
 * 
 *
 */
public class NotEmptyConstraint extends AbstractPhoenixConstraint {

	public NotEmptyConstraint(String nameOfPropertyToConstraint) {
		super(nameOfPropertyToConstraint, "NotEmptyConstraint.label");
	}

	@Override
	protected boolean test(PropertyAccessStrategy pas) {
		Object value = pas.getPropertyValue(this.getPropertyName());
		if (value == null) {
			return false;
		} else if (value instanceof Collection) {
			return !((Collection<?>)value).isEmpty();
		} else {
			return (value.toString().length() > 0) ? true : false;
		}
	}

}
