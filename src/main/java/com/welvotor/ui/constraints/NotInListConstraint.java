/*
 * Fails when the property value equals any element of an array held in another property. The
 * array's contents are given as the message argument.
 */
package com.welvotor.ui.constraints;

import org.springframework.binding.PropertyAccessStrategy;

public class NotInListConstraint extends AbstractPhoenixConstraint {

	private String arrayProperty;
	/**
	 * Its single slot is overwritten on every test, so getTypeArgs reflects the latest test and
	 * holds null before the first one.
	 */
	private Object[] typeArgs = new String[1];
	
	public NotInListConstraint(String nameOfPropertyToConstrain, String constraintListPropertyName) {
		super(nameOfPropertyToConstrain, "NotInListConstraint.label");
		this.arrayProperty = constraintListPropertyName;
	}

	private static String arrayToString(Object[] o) {
		StringBuilder sb = new StringBuilder();
		for (Object element : o) {
			sb.append(element.toString()).append(", ");
		}
		// Trims the trailing separator, so {"a", "b"} becomes "a, b" and an empty array gives an
		// empty string.
		if (sb.length() > 2) {
			sb.setLength(sb.length() - 2);
		}
		return sb.toString();
	}
	
	@Override
	public boolean isDependentOn(String propertyName) {
		if (propertyName.equals(arrayProperty)) {
			return true;
		}
		return super.isDependentOn(propertyName);
	}

	@Override
	protected boolean test(PropertyAccessStrategy pas) {
		Object value = pas.getPropertyValue(this.getPropertyName());
		Object[] array = (Object[])pas.getPropertyValue(arrayProperty);
		
		// For the possible msg formatting
		typeArgs[0] = arrayToString(array);
		
		for (Object element : array) {
			if (element.equals(value)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Object[] getTypeArgs() {
		return typeArgs;
	}
	
}
