/*
 * Wraps another constraint so that it runs only when a guard property holds something other than
 * null or the empty string. By default the guard is the wrapped constraint's own property. The
 * message key and arguments come from the wrapped constraint when it provides them, otherwise a
 * fixed key and no arguments are used.
 */
package com.welvotor.phoenix.constraints;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.rules.constraint.property.AbstractPropertyConstraint;
import org.springframework.rules.constraint.property.PropertyConstraint;
import org.springframework.rules.reporting.TypeResolvable;

public class IfNotEmptyConstraint extends AbstractPropertyConstraint implements
		TypeResolvable, TypeArgsResolvable {
	private PropertyConstraint constraint;

	public IfNotEmptyConstraint(PropertyConstraint constraint) {
		this(constraint.getPropertyName(), constraint);
	}

	public IfNotEmptyConstraint(String nonEmtpyProperty,
			PropertyConstraint constraint) {
		super(nonEmtpyProperty);
		this.constraint = constraint;
	}

	@Override
	public boolean isDependentOn(String propertyName) {
		// Depends on the guard property and on everything the wrapped constraint depends on.
		return super.isDependentOn(propertyName)
				|| constraint.isDependentOn(propertyName);
	}

	public String getType() {
		if (constraint instanceof TypeResolvable)
			return ((TypeResolvable) constraint).getType();
		return "IfNotEmpty.label";
	}

	@Override
	public Object[] getTypeArgs() {
		if (constraint instanceof TypeArgsResolvable)
			return ((TypeArgsResolvable) constraint).getTypeArgs();
		return new Object[0];
	}

	protected boolean test(PropertyAccessStrategy accessStrategy) {
		Object value = accessStrategy.getPropertyValue(getPropertyName());
		// Only null and a String equal to "" count as empty. Whitespace or an empty collection
		// does not, so the wrapped test still runs for them.
		if (value == null || "".equals(value))
			return true;
		return constraint.test(accessStrategy);
	}
}
