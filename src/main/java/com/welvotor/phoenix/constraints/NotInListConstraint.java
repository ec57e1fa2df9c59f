package com.welvotor.phoenix.constraints;

import org.springframework.binding.PropertyAccessStrategy;

/**
 * Contraint to check a property value does not appear in the provided list
 * 
 */
public class NotInListConstraint extends AbstractPhoenixConstraint {

	private String arrayProperty;
	/**
	 * One reused slot filled by test with the list text for the message, so arguments reflect the
	 * most recent test.
	 */
	private Object[] typeArgs = new String[1];

	public NotInListConstraint(String propertyName, String arrayProperty) {
		super(propertyName, "NotInListConstraint.label");
		this.arrayProperty = arrayProperty;
	}

	/**
	 * Example: {"a", "b"} becomes "a, b"; an empty array gives "". A null element throws.
	 */
	private static String arrayToString(Object[] array) {
		StringBuilder builder = new StringBuilder();
		for (Object obj : array)
			builder.append(obj.toString()).append(", ");

		if (builder.length() > 2)
			builder.setLength(builder.length() - 2);

		return builder.toString();
	}

	@Override
	public boolean isDependentOn(String propertyName) {
		if (propertyName.equals(arrayProperty))
			return true;
		return super.isDependentOn(propertyName);
	}

	/**
	 * Sets the typeargs to the list contents for the error message and tests
	 * that the property value is not contained in the array
	 */
	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		Object value = accessStrategy.getPropertyValue(getPropertyName());
		// The array property must hold an Object[]; a null array throws.
		Object[] list = (Object[]) accessStrategy
				.getPropertyValue(arrayProperty);

		typeArgs[0] = arrayToString(list);
		for (Object obj : list) {
			// Comparison calls equals on each list element, so a null property value is never
			// found and passes.
			if (obj.equals(value))
				return false;
		}
		return true;
	}

	@Override
	public Object[] getTypeArgs() {
		return typeArgs;
	}

}
