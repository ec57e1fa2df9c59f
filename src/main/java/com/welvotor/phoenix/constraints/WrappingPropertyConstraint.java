package com.welvotor.phoenix.constraints;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.core.closure.Constraint;

/**
 * The WrappingPropertyConstraint wraps another Constraint so that it can be used as
 * a PropertyConstraint.  This class simply extracts the value of the given property
 * and passes it to the wrapped Constraint for evaluation.
 */
public class WrappingPropertyConstraint extends AbstractPhoenixConstraint {
	private Constraint wrappedConstraint;

	public WrappingPropertyConstraint(String propertyName, Constraint wrappedConstraint) {
		super(propertyName);
		this.wrappedConstraint = wrappedConstraint;
	}

	public WrappingPropertyConstraint(String propertyName, Constraint wrappedConstraint, String type) {
		super(propertyName, type);
		this.wrappedConstraint = wrappedConstraint;
	}
	
	public WrappingPropertyConstraint(String propertyName, Constraint wrappedConstraint, String type, Object... typeArgs) {
		super(propertyName, type, typeArgs);
		this.wrappedConstraint = wrappedConstraint;
	}

	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		Object value = accessStrategy.getPropertyValue(getPropertyName());
		return wrappedConstraint.test(value);
	}

}
