/*
 * Checks that one property of a bean equals at least one of a set of fixed values or current
 * ValueModel values, and republishes changes of those inputs as java.util.Observable
 * notifications. Each test registers the constraint on the domain object as a listener for the
 * tested property when that object publishes property changes. The constructor registers it on
 * every given ValueModel. Any such change event makes propertyChange notify observers so they can
 * revalidate.
 */
package com.welvotor.ui.constraints;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Comparator;
import java.util.Observable;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.support.BeanPropertyAccessStrategy;
import org.springframework.binding.value.PropertyChangePublisher;
import org.springframework.binding.value.ValueModel;
import org.springframework.rules.constraint.property.PropertyConstraint;

public class ObservablePropertyEqualsConstraint extends Observable implements PropertyConstraint, PropertyChangeListener {
	private final String property;
	/**
	 * Fixed candidates; either this or valueModels may be null, and with both null no value ever
	 * matches.
	 */
	private final Object[] values;
	private final ValueModel[] valueModels;
	private final Comparator comparator;

	public ObservablePropertyEqualsConstraint(String property, Object... values) {
		this(property, values, null, null);
	}

	public ObservablePropertyEqualsConstraint(String property, ValueModel... valueModels) {
		this(property, null, valueModels, null);
	}

	public ObservablePropertyEqualsConstraint(String property, Comparator comparator, Object... values) {
		this(property, values, null, comparator);
	}

	public ObservablePropertyEqualsConstraint(String property, Comparator comparator, ValueModel... valueModels) {
		this(property, null, valueModels, comparator);
	}

	public ObservablePropertyEqualsConstraint(String property, Object[] values, ValueModel[] valueModels, Comparator comparator) {
		this.property = property;
		this.values = values;
		this.valueModels = valueModels;
		this.comparator = comparator;
		// Listening is registered once here for the life of the object; nothing in this class
		// removes it.
		if (valueModels != null) {
			for (ValueModel valueModel : valueModels) {
				valueModel.addValueChangeListener(this);
			}
		}
	}

	protected boolean test(PropertyAccessStrategy propAccess) {
		Object domainObj = propAccess.getDomainObject();
		if (domainObj instanceof PropertyChangePublisher) {
			// remove in case previously registered
			((PropertyChangePublisher) domainObj).removePropertyChangeListener(property, this);
			((PropertyChangePublisher) domainObj).addPropertyChangeListener(property, this);
		}
		Object obj = propAccess.getPropertyValue(getPropertyName());
		// Fixed values are tried before ValueModels and the first match returns true; empty or
		// null arrays fall through to false.
		if (values != null) {
			for (Object value : values) {
				if (compare(obj, value)) {
					return true;
				}
			}
		}
		if (valueModels != null) {
			for (ValueModel valueModel : valueModels) {
				Object value = valueModel.getValue();
				if (compare(obj, value)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * With a comparator, a result of 0 counts as equal, so String.CASE_INSENSITIVE_ORDER makes
	 * "abc" match "ABC"; without one, null matches only null and otherwise equals decides.
	 */
	private boolean compare(Object left, Object right) {
		if (comparator != null) {
			return comparator.compare(left, right) == 0;
		}
		if (left == null) {
			return right == null;
		}
		return left.equals(right);
	}

	@Override
	public String getPropertyName() {
		return property;
	}

	public boolean isCompoundRule() {
		return false;
	}

	@Override
	public boolean isDependentOn(String propertyName) {
		return getPropertyName().equals(propertyName);
	}

	@Override
	public boolean test(Object o) {
		if (o instanceof PropertyAccessStrategy) {
			return test((PropertyAccessStrategy) o);
		}
		// Plain beans are wrapped so the strategy-based test can read the property by name.
		return test(new BeanPropertyAccessStrategy(o));
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Observable.notifyObservers does nothing unless the changed flag is set first; observers
		// receive a null argument.
		setChanged();
		notifyObservers();
	}
}
