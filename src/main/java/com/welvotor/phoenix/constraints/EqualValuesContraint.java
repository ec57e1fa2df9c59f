/*
 * Passes when two properties of the same object hold equal values, and counts two nulls as equal.
 */
package com.welvotor.phoenix.constraints;

import org.springframework.binding.PropertyAccessStrategy;

/**
 * A Constraint for Objects using the <code>equals()</code> method.
 */
public class EqualValuesContraint extends AbstractPhoenixConstraint {
	private String targetPropertyName;

	public EqualValuesContraint(String propertyName, String targetPropertyName,
			String type) {
		super(propertyName, type);
		this.targetPropertyName = targetPropertyName;
	}

	public boolean isDependentOn(String propertyName) {
		// Re-checked when the target property changes, not only when its own property changes.
		if (propertyName.equals(targetPropertyName))
			return true;
		return super.isDependentOn(propertyName);
	}

	protected boolean test(PropertyAccessStrategy domainObjectAccessStrategy) {
		Object obj1 = domainObjectAccessStrategy.getPropertyValue(getPropertyName());
		Object obj2 = domainObjectAccessStrategy.getPropertyValue(targetPropertyName);
		
		if(obj1 == null && obj2 == null)
			return true;
		
		// Uses the first value's equals, so a non-null first value compared with a null second
		// value fails. A null first value with a non-null second value falls through to false.
		if(obj1 != null)
			return obj1.equals(obj2);
		
		return false;
	}
}
