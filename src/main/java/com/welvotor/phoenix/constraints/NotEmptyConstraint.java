/*
 * Fails on null, on an empty collection and on any other value whose text form is empty, and uses
 * a fixed message key.
 */
package com.welvotor.phoenix.constraints;

import java.util.Collection;

import org.springframework.binding.PropertyAccessStrategy;

public class NotEmptyConstraint extends AbstractPhoenixConstraint {

	public NotEmptyConstraint(String propertyName) {
		super(propertyName, "NotEmptyConstraint.label");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		Object value = accessStrategy.getPropertyValue(getPropertyName());

		if(value == null)
			return false;

		if(value instanceof Collection) {
			return !((Collection<Object>)value).isEmpty();
		}
		
		// Values that are not collections are judged by toString, so whitespace such as " "
		// passes.
		return value.toString().length() > 0;
	}

}
