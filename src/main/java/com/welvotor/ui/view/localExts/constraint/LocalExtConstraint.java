/*
 * Abstract base for the local extension rules; it holds the property names they test and the
 * property name each rule is attached to.
 */
package com.welvotor.ui.view.localExts.constraint;

import org.springframework.rules.constraint.property.AbstractPropertyConstraint;

public abstract class LocalExtConstraint extends AbstractPropertyConstraint {

	protected static final String PHONE_MODEL_PROP = "phoneModel";
	protected static final String MAC_ADDRESS_PROP = "macAddress";
	protected static final String HOT_LINE_ACTION_PROP = "hotLineAction";

	public LocalExtConstraint(String propertyName) {
		super(propertyName);
	}
}
