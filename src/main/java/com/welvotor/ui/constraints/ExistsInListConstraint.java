/*
 * Passes when at least one element of a collection property satisfies checkConstraint. It reports
 * under checkConstraint's property name with the fixed "ExistsInListConstraint.label" type. Its
 * dependencies are those of checkConstraint plus the collection property.
 */
package com.welvotor.ui.constraints;

import java.util.Collection;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.rules.constraint.property.AbstractPropertyConstraint;
import org.springframework.rules.constraint.property.PropertyConstraint;
import org.springframework.rules.reporting.TypeResolvable;

public class ExistsInListConstraint extends AbstractPropertyConstraint implements TypeResolvable {

	private PropertyConstraint checkConstraint;
	private String collectionName;

	public ExistsInListConstraint(PropertyConstraint checkConstraint, String collectionName) {
		super(checkConstraint.getPropertyName());
		this.checkConstraint = checkConstraint;
		this.collectionName = collectionName;
	}

	@Override
	public String getType() {
		return "ExistsInListConstraint.label";
	}

	@Override
	public boolean isDependentOn(String propertyName) {
		if (checkConstraint.isDependentOn(propertyName)) {
			return true;
		}
		if (collectionName.equals(propertyName)) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean test(PropertyAccessStrategy pas) {
		Object o = pas.getPropertyValue(collectionName);
		if (o instanceof Collection<?>) {
			Collection<?> collection = (Collection<?>)o;
			for (Object obj : collection) {
				// Each element is passed to checkConstraint as the test argument, in place of the
				// form's property access strategy. The first match ends the loop.
				if (checkConstraint.test(obj)) {
					return true;
				}
			}
			// An empty collection fails.
			return false;
		}
		// A null or non-Collection property value throws instead of failing.
		throw new UnsupportedOperationException("collectionName must reference a Collection property");
	}
	
}
