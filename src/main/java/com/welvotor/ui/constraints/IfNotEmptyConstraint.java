/*
 * Applies a wrapped constraint only when a property, by default the wrapped constraint's own,
 * holds something other than null or the empty String. Type and type arguments come from the
 * wrapped constraint when it provides them, so the wrapped message is the one reported. The
 * fallbacks are "IfNotEmpty.label" and no arguments.
 */
package com.welvotor.ui.constraints;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.rules.constraint.property.AbstractPropertyConstraint;
import org.springframework.rules.constraint.property.PropertyConstraint;
import org.springframework.rules.reporting.TypeResolvable;

public class IfNotEmptyConstraint extends AbstractPropertyConstraint implements TypeResolvable, TypeArgsResolvable {

	private PropertyConstraint constraint;

	public IfNotEmptyConstraint(PropertyConstraint constraint) {
		this(constraint.getPropertyName(), constraint);
	}
	
	public IfNotEmptyConstraint(String nonEmtpyProperty, PropertyConstraint constraint) {
		super(nonEmtpyProperty);
		this.constraint = constraint;
	}

	@Override
	public boolean isDependentOn(String propertyName) {
		return (
				super.isDependentOn(propertyName) ||
				constraint.isDependentOn(propertyName)
			);
	}
	
	@Override
	public String getType() {
		if (constraint instanceof TypeResolvable) {
			return ((TypeResolvable)constraint).getType();
		}
		return "IfNotEmpty.label";
	}

	@Override
	public Object[] getTypeArgs() {
		if (constraint instanceof TypeArgsResolvable) {
			return ((TypeArgsResolvable)constraint).getTypeArgs();
		}
		return new Object[]{};
	}

	@Override
	protected boolean test(PropertyAccessStrategy pas) {
		Object value = pas.getPropertyValue(this.getPropertyName());
		// Only the String "" counts as empty here; an empty collection is still passed on to the
		// wrapped constraint.
		if (value == null || "".equals(value)) {
			return true;
		}
		return constraint.test(pas);
	}
	
}
