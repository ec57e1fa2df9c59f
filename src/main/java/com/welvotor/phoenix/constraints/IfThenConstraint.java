package com.welvotor.phoenix.constraints;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.rules.constraint.property.AbstractPropertyConstraint;
import org.springframework.rules.constraint.property.PropertyConstraint;
import org.springframework.rules.reporting.TypeResolvable;

/**
 * A PropertyConstraint, that only perform a sub constraint, if another constraint passes.
 */
@SuppressWarnings("unchecked")
public class IfThenConstraint extends AbstractPropertyConstraint implements
		TypeResolvable, TypeArgsResolvable {

	private static String DEFAULT_TYPE = "IfThenConstraint.label";
	private static Object[] DEFAULT_TYPE_ARGS = new Object[0];

	/**
	 * Chooses which inner constraint supplies the property name, message key and message
	 * arguments: the if constraint when true, otherwise the then constraint.
	 */
	private boolean ifTypeResolvable;
	private PropertyConstraint ifConstraint;
	private PropertyConstraint thenConstraint;

/**
 * Constructor
 * @param ifConstraint Condition of the constraint
 * @param thenConstraint Results constraint, performed if first returns true
 */
	public IfThenConstraint(PropertyConstraint ifConstraint, PropertyConstraint thenConstraint) {
	    this(ifConstraint, thenConstraint, false);
	}

/**
 * Constructor
 * @param ifConstraint Condition of the constraint
 * @param thenConstraint Results constraint, performed if first returns true
 * @param ifTypeResolvable Flag: the ifConstraint type will be used for resolution
 */
	public IfThenConstraint(PropertyConstraint ifConstraint, PropertyConstraint thenConstraint, boolean ifTypeResolvable) {
		// setPropertyName is called instead of a super constructor argument because the name
		// depends on the flag.
		this.ifTypeResolvable = ifTypeResolvable;
		PropertyConstraint mainConstraint = ifTypeResolvable ? ifConstraint : thenConstraint;
		setPropertyName(mainConstraint.getPropertyName());

		this.ifConstraint = ifConstraint;
		this.thenConstraint = thenConstraint;
	}

	/**
	 * Dependent on any property either inner constraint uses, so a change to the condition's field
	 * re-runs the check.
	 */
	@Override
	public boolean isDependentOn(String propertyName) {
		return ifConstraint.isDependentOn(propertyName) || thenConstraint.isDependentOn(propertyName);
	}

	public String getType() {
		PropertyConstraint mainConstraint = ifTypeResolvable ? ifConstraint : thenConstraint;
		if (mainConstraint instanceof TypeResolvable)
			return ((TypeResolvable) mainConstraint).getType();
		return DEFAULT_TYPE;
	}

	public Object[] getTypeArgs() {
		PropertyConstraint mainConstraint = ifTypeResolvable ? ifConstraint : thenConstraint;
		if (mainConstraint instanceof TypeArgsResolvable)
			return ((TypeArgsResolvable) mainConstraint).getTypeArgs();
		return DEFAULT_TYPE_ARGS;
	}

	/**
	 * When the condition fails the whole constraint passes; the then constraint is not evaluated.
	 */
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		if (ifConstraint.test(accessStrategy))
			return thenConstraint.test(accessStrategy);
		return true;
	}
}
