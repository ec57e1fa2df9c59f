/*
 * Combines two constraints as an implication: test passes whenever ifConstraint fails, and
 * otherwise returns thenConstraint's result. The ifTypeResolvable flag picks the main constraint.
 * This constraint takes that one's property name and reports its type and arguments, falling back
 * to shared defaults when it supplies none. Dependencies are the union of both constraints'
 * dependencies.
 */
package com.welvotor.ui.constraints;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.rules.constraint.property.AbstractPropertyConstraint;
import org.springframework.rules.constraint.property.PropertyConstraint;
import org.springframework.rules.reporting.TypeResolvable;

/**
 * Tests constraints like an implication in boolean logic:
 * if ifConstraint holds, thenConstraint must hold too
 * 
 *
 */
public class IfThenConstraint extends AbstractPropertyConstraint implements TypeResolvable, TypeArgsResolvable {

	private static String DEFAULT_TYPE = "IfThenConstraint.label";
	private static Object[] DEFAULT_TYPE_ARGS = new Object[]{};
	
	/**
	 * False by default, so errors attach to the then-constraint's property and message.
	 */
	private boolean ifTypeResolvable;
	private PropertyConstraint ifConstraint;
	private PropertyConstraint thenConstraint;

	public IfThenConstraint(PropertyConstraint ifConstraint,
			PropertyConstraint thenConstraint) {
		this(ifConstraint, thenConstraint, false);
	}
	
	public IfThenConstraint(PropertyConstraint ifConstraint,
			PropertyConstraint thenConstraint, boolean ifTypeResolvable) {
		super();
		this.ifTypeResolvable = ifTypeResolvable;
		PropertyConstraint mainConstraint = ifTypeResolvable ? ifConstraint : thenConstraint;
		this.setPropertyName(mainConstraint.getPropertyName());
		this.ifConstraint = ifConstraint;
		this.thenConstraint = thenConstraint;
	}

	@Override
	public boolean isDependentOn(String propertyName) {
		return (
				ifConstraint.isDependentOn(propertyName) ||
				thenConstraint.isDependentOn(propertyName)
			);
	}
	
	@Override
	public String getType() {
		PropertyConstraint mainConstraint = ifTypeResolvable ? ifConstraint : thenConstraint;
		if (mainConstraint instanceof TypeResolvable) {
			return ((TypeResolvable)mainConstraint).getType();
		}
		return DEFAULT_TYPE;
	}

	@Override
	public Object[] getTypeArgs() {
		PropertyConstraint mainConstraint = ifTypeResolvable ? ifConstraint : thenConstraint;
		if (mainConstraint instanceof TypeArgsResolvable) {
			return ((TypeArgsResolvable)mainConstraint).getTypeArgs();
		}
		return DEFAULT_TYPE_ARGS;
	}
	
	@Override
	protected boolean test(PropertyAccessStrategy pas) {
		// Suppose ifConstraint is "enabled is true" and thenConstraint is "port not empty". A
		// disabled form passes even with an empty port, while an enabled form with an empty port
		// fails.
		if (ifConstraint.test(pas)) {
			return thenConstraint.test(pas);
		}
		return true;
	}
	
}
