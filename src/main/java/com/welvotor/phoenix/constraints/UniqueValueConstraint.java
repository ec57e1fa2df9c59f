/*
 * Property constraint that fails when another element of a named collection, read from the same
 * bean, has equal values for every configured property. test filters the current object and each
 * element through the additional constraints, skips the current object by equals(), and compares
 * the rest with areObjectsEqual and areValuesEqual. On a conflict it records retrieveMessageArgs
 * for getTypeArgs. Subclasses override equality and the message arguments.
 */
package com.welvotor.phoenix.constraints;

import java.util.Collection;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.support.BeanPropertyAccessStrategy;
import org.springframework.rules.constraint.property.AbstractPropertyConstraint;
import org.springframework.rules.constraint.property.PropertyConstraint;
import org.springframework.rules.reporting.TypeResolvable;

public class UniqueValueConstraint extends AbstractPropertyConstraint implements TypeResolvable, TypeArgsResolvable {

	private String collectionName;
	private PropertyConstraint[] additionalConstraints;
	private String[] propertyNames;
	private String idProperty = null;
	/**
	 * Set only when a conflict is found and never reset on a pass, so it holds the arguments of
	 * the most recent conflict.
	 */
	private Object[] messageArgs = new Object[0];

	public UniqueValueConstraint(String propertyName, String collectionName, String idProperty) {
		// A null array means no filtering is applied.
		this(propertyName, collectionName, idProperty, (PropertyConstraint[]) null);
	}

	public UniqueValueConstraint(String propertyName, String collectionName, String idProperty, PropertyConstraint... additionalConstraints) {
		super(propertyName);
		this.collectionName = collectionName;
		this.additionalConstraints = additionalConstraints;
		this.propertyNames = new String[] { propertyName };
		this.idProperty = idProperty;
	}

	public UniqueValueConstraint(String[] propertyNames, String collectionName, String idProperty) {
		this(propertyNames, collectionName, idProperty, (PropertyConstraint[]) null);
	}

	public UniqueValueConstraint(String[] propertyNames, String collectionName, String idProperty, PropertyConstraint... additionalConstraints) {
		// The first name is the constraint's reported property; an empty array throws here.
		super(propertyNames[0]);
		this.collectionName = collectionName;
		this.additionalConstraints = additionalConstraints;
		this.propertyNames = propertyNames;
		this.idProperty = idProperty;
	}

	@Override
	public boolean isDependentOn(String propertyName) {
		// Changes to any compared property, to the collection itself, or to anything an additional
		// constraint depends on mark this constraint for re-evaluation.
		for (String property : propertyNames)
			if (property.equals(propertyName))
				return true;
		if (propertyName.equals(collectionName))
			return true;

		if (additionalConstraints != null) {
			for (PropertyConstraint constraint : additionalConstraints)
				if (constraint.isDependentOn(propertyName))
					return true;
		}
		return false;
	}

	/**
	 * Receives either the current access strategy or a raw collection element; every additional
	 * constraint must pass.
	 */
	protected final boolean testAdditionalConstraints(Object obj) {
		if (additionalConstraints == null)
			return true;
		for (PropertyConstraint constraint : additionalConstraints)
			if (!constraint.test(obj))
				return false;
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean test(PropertyAccessStrategy currentAccess) {
		Object o = currentAccess.getPropertyValue(collectionName);
		if (o instanceof Collection) {
			Collection<Object> collection = (Collection<Object>) o;
			Object currentObject = currentAccess.getDomainObject();
			// An object that fails the filters is never reported as a duplicate.
			if (!testAdditionalConstraints(currentAccess))
				return true;
			for (Object compareObject : collection) {
				if (!testAdditionalConstraints(compareObject))
					continue;
				// Elements equal to the current object count as the object itself and are skipped.
				if (!currentObject.equals(compareObject)) {
					PropertyAccessStrategy otherAccess = new BeanPropertyAccessStrategy(compareObject);
					if (areObjectsEqual(currentAccess, otherAccess)) {
						messageArgs = retrieveMessageArgs(otherAccess);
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

	protected boolean areObjectsEqual(PropertyAccessStrategy currentAccess, PropertyAccessStrategy otherAccess) {
		boolean objectsMatch = true;
		for (String propertyName : propertyNames) {
			Object currentProp = currentAccess.getPropertyValue(propertyName);
			Object otherProp = otherAccess.getPropertyValue(propertyName);
			// Every property must match. With names {"a","b"}, an equal "a" but a different "b"
			// gives false.
			if (!areValuesEqual(currentProp, otherProp)) {
				objectsMatch = false;
			}
		}
		return objectsMatch;
	}

	protected boolean areValuesEqual(Object currentValue, Object otherValue) {
		// Two nulls are equal; exactly one null is not.
		if (currentValue == null && otherValue == null)
			return true;
		else if (currentValue == null && otherValue != null)
			return false;
		else if (currentValue != null && otherValue == null)
			return false;
		else
			return currentValue.equals(otherValue);
	}

	/**
	 * Allows subclasses to retrieve different messageArgs than the default
	 */
	protected Object[] retrieveMessageArgs(PropertyAccessStrategy conflictingAccess) {
		// Without an idProperty, the message gets no arguments.
		if (idProperty != null) {
			return new Object[] { conflictingAccess.getPropertyValue(idProperty) };
		} else
			return new Object[0];
	}

	@Override
	public String getType() {
		return "UniqueValueConstraint.label";
	}

	@Override
	public Object[] getTypeArgs() {
		// Returns the last conflict's arguments, or the empty array if no conflict was ever found.
		return messageArgs;
	}

	protected String getCollectionName() {
		return collectionName;
	}

	protected String[] getPropertyNames() {
		return propertyNames;
	}

	public void setMessageArgs(Object[] messageArgs) {
		this.messageArgs = messageArgs;
	}

}
