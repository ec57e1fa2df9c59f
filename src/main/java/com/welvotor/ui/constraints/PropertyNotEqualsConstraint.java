/*
 * Inverts PropertyEqualsConstraint: passes only when the property matches none of the fixed
 * values.
 */
package com.welvotor.ui.constraints;

public class PropertyNotEqualsConstraint extends PropertyEqualsConstraint {

	public PropertyNotEqualsConstraint(String property, Object... values) {
		super(property, values);
	}

	@Override
	public boolean test(Object o) {
		return !super.test(o);
	}

}
