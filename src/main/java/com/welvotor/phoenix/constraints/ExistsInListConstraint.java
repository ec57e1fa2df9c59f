/*
 * Passes when at least one element of a collection property satisfies a wrapped constraint. That
 * constraint is applied to each element directly, not to the owning object. The property name
 * comes from the wrapped constraint, and the message key is fixed.
 */
package com.welvotor.phoenix.constraints;

import java.util.Collection;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.rules.constraint.property.AbstractPropertyConstraint;
import org.springframework.rules.constraint.property.PropertyConstraint;
import org.springframework.rules.reporting.TypeResolvable;

public class ExistsInListConstraint extends AbstractPropertyConstraint
		implements TypeResolvable {

	private PropertyConstraint checkConstraint;
	private String collectionName;

	public ExistsInListConstraint(PropertyConstraint checkConstraint,
			String collectionName) {
		super(checkConstraint.getPropertyName());
		this.checkConstraint = checkConstraint;
		this.collectionName = collectionName;
	}

	public boolean isDependentOn(String propertyName) {
		// Dependent on whatever the wrapped constraint depends on, and also on the collection
		// property.
		if (checkConstraint.isDependentOn(propertyName))
			return true;
		if (collectionName.equals(propertyName))
			return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	protected boolean test(PropertyAccessStrategy currentAccess) {
		Object o = currentAccess.getPropertyValue(collectionName);
		if (o instanceof Collection<?>) {
			Collection<? extends Object> collection = (Collection<? extends Object>) o;
			for (Object object : collection) {
				// Stops at the first element that matches, so an empty collection yields false.
				if (checkConstraint.test(object))
					return true;
			}
			return false;
		}
		// A null value or one that is not a collection fails the instanceof check and ends up
		// here.
		throw new UnsupportedOperationException("collectionName must reference a Collection property");
	}

	public String getType() {
		return "ExistsInListConstraint.label";
	}


}
