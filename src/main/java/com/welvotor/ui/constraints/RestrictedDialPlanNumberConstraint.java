/*
 * Checks that a dial number lies within the bounds the configured dial plan mode allows for its
 * number type. The type is either fixed at construction or read from a second property, which is
 * then reported as a dependency so edits to it revalidate the number. Each test with a mode
 * present records the mode's lower and upper bounds for that type as message arguments.
 */
package com.welvotor.ui.constraints;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DialPlanMode;
import com.welvotor.model.DialPlanNumberType;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class RestrictedDialPlanNumberConstraint extends AbstractPhoenixConstraint {

	private final String typeProperty;
	private final DialPlanNumberType type;
	/**
	 * Stays an empty array until a test runs with a dial plan mode present.
	 */
	private Object[] args = new Object[0];

	public RestrictedDialPlanNumberConstraint(String dialNumberProperty, String dialNumberTypeProperty) {
		super(dialNumberProperty);
		this.typeProperty = dialNumberTypeProperty;
		type = null;
	}

	public RestrictedDialPlanNumberConstraint(String dialNumberProperty, DialPlanNumberType dialNumberType) {
		super(dialNumberProperty);
		this.typeProperty = null;
		this.type = dialNumberType;
	}

	@Override
	public boolean isDependentOn(String propertyName) {
		if (super.isDependentOn(propertyName)) {
			return true;
		}
		if (typeProperty != null) {
			return typeProperty.equals(propertyName);
		}
		return false;
	}

	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		DialPlanNumberType numberType;
		if (type == null) {
			numberType = (DialPlanNumberType) accessStrategy.getPropertyValue(typeProperty);
		} else {
			numberType = type;
		}
		ConfigurationDb db = getDb();
		DialPlanMode mode = db.getSystem().getDialPlanMode();

		Object value = accessStrategy.getPropertyValue(getPropertyName());
		// A missing number always fails, while a missing dial plan mode lets any number pass.
		if (value == null) {
			return false;
		}
		if (mode != null) {
			args = new Object[] { mode.getLowerBound(numberType), mode.getUpperBound(numberType) };
			// Non-string values are validated through their String.valueOf form.
			String valueString = String.valueOf(value);
			return mode.validateDisplayName(numberType, valueString);
		}
		return true;
	}

	public ConfigurationDb getDb() {
		Application app = Application.instance();
		ApplicationContext ctx = app.getApplicationContext();
		return ((CommunicationManager) ctx.getBean("communicationManager")).getDataManager().getDb();
	}

	@Override
	public Object[] getTypeArgs() {
		return args;
	}

}
