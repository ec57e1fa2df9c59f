/*
 * Variant of the display-name uniqueness check where entries conflict when the other entry's
 * numeric property lies in the window [current, current + range). It replaces the whole test loop
 * instead of using areObjectsEqual, and stores the conflict arguments through setMessageArgs.
 */
package com.welvotor.phoenix.constraints;

import com.welvotor.phoenix.dialplan.DisplayNameType;

import java.util.Collection;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.support.BeanPropertyAccessStrategy;
import org.springframework.rules.constraint.property.PropertyConstraint;

public class UniqueDisplayNameRangeConstraint extends UniqueDisplayNameConstraint {

	/**
	 * Width of the matching window; with 0, no numeric pair can ever match.
	 */
	private int range = 0;

	public UniqueDisplayNameRangeConstraint(DisplayNameType displayNameType, int range, String propertyName, String collectionName, PropertyConstraint... additionalConstraint) {
		super(displayNameType, propertyName, collectionName, additionalConstraint);
		this.range = range;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean test(PropertyAccessStrategy currentAccess) {
		Object o = currentAccess.getPropertyValue(getCollectionName());
		if (o instanceof Collection) {
			Collection<Object> collection = (Collection<Object>) o;
			Object currentObject = currentAccess.getDomainObject();
			// An object that fails the additional constraints is never reported as a duplicate.
			if (!testAdditionalConstraints(currentAccess))
				return true;
			for (Object compareObject : collection) {
				if (!testAdditionalConstraints(compareObject))
					continue;
				// Elements equal to the current object are treated as itself and skipped.
				if (!currentObject.equals(compareObject)) {
					PropertyAccessStrategy otherAccess = new BeanPropertyAccessStrategy(compareObject);
					boolean objectsMatch = false;
					for (String propertyName : getPropertyNames()) {
						Object currentProp = currentAccess.getPropertyValue(propertyName);
						Object otherProp = otherAccess.getPropertyValue(propertyName);
						if (currentProp != null && otherProp != null) {
							try {
								// Values are parsed as integers. Text that is not numeric leaves
								// objectsMatch unchanged.
								Integer current = Integer.valueOf(currentProp.toString());
								Integer other = Integer.valueOf(otherProp.toString());
								// Only values at or above current match. With current 200 and
								// range 10, other 200–209 match, while 199 and 210 do not.
								objectsMatch = current <= other && (current + range) > other;
							} catch (NumberFormatException e) {

							}
						} else {
							// Two nulls match; exactly one null does not.
							objectsMatch = currentProp == otherProp;
						}
					}

					if (objectsMatch) {
						setMessageArgs(retrieveMessageArgs(otherAccess));
						return false;
					}
				}
			}
		} else if (o != null) {
			// A null collection passes; any other non-collection value is rejected.
			throw new UnsupportedOperationException("collectionName must reference a Collection property");
		}
		return true;
	}

	@Override
	public String getType() {
		return "UniqueDisplayNameRangeConstraint.label";
	}

}
