/*
 * Passes when two properties hold equal values. The given message key is the type, or the
 * class-derived default when that key is null.
 */
package com.welvotor.ui.constraints;

import org.springframework.binding.PropertyAccessStrategy;

/**
 * Tests the object at propertyName to see if it is equal to the object 
 * of targetPropertyName.
 * 
 *
 */
public class EqualValuesContraint extends AbstractPhoenixConstraint {

	private String targetPropertyName;
	
	public EqualValuesContraint(String propertyName, String targetPropertyName,
			String messageKey) {
		super(propertyName, messageKey);
		this.targetPropertyName = targetPropertyName;
	}

	@Override
	public boolean isDependentOn(String propertyName) {
		if (propertyName.equals(targetPropertyName)) {
			return true;
		}
		return super.isDependentOn(propertyName);
	}
	
	@Override
	protected boolean test(PropertyAccessStrategy pas) {
		Object obj1 = pas.getPropertyValue(this.getPropertyName());
		Object obj2 = pas.getPropertyValue(targetPropertyName);
		// Two nulls are equal, and a null constrained value with a non-null target fails.
		// Otherwise obj1.equals decides.
		if (obj1 == null && obj2 == null) {
			return true;
		} else if (obj1 != null) {
			return obj1.equals(obj2);
		}
		return false;
	}

}
