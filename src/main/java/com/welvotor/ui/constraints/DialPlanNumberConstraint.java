/*
 * Checks a dial number against the system's current dial plan mode, read from the ConfigurationDb
 * behind the "communicationManager" bean. The number type is either fixed at construction or read
 * from another property at test time; in the second case isDependentOn also reports that property.
 * Each test refreshes the lower and upper bounds that getTypeArgs returns, so message arguments
 * reflect the latest test.
 */
package com.welvotor.ui.constraints;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DialPlanMode;
import com.welvotor.model.DialPlanNumberType;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

/**
 * This does dial plan code verification against the current dial plan mode. It will keep its message
 * arguments up to date as well.
 *
 */
public class DialPlanNumberConstraint extends AbstractPhoenixConstraint {

	private final String typeProperty;
	private final DialPlanNumberType type;
	/**
	 * Replaces the base class arguments. Stays empty until a test runs with a non-null value while
	 * a dial plan mode is present.
	 */
	private Object[] args = new Object[] {};

	public DialPlanNumberConstraint(String dialNumberProperty,
			String dialNumberTypeProperty) {
		super(dialNumberProperty);
		this.typeProperty = dialNumberTypeProperty;
		this.type = null;
	}
	
	public DialPlanNumberConstraint(String dialNumberProperty,
			DialPlanNumberType dialNumberType) {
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
	protected boolean test(PropertyAccessStrategy pas) {
		DialPlanNumberType type;
		if (this.type == null) {
			type = (DialPlanNumberType) pas.getPropertyValue(typeProperty);
		} else {
			type = this.type;
		}
		ConfigurationDb db = getDb();
		DialPlanMode dpm = db.getSystem().getDialPlanMode();
		Object value = pas.getPropertyValue(this.getPropertyName());
		// A missing number fails before the bounds are refreshed, so args keep their previous
		// values.
		if (value == null) {
			return false;
		}
		if (dpm != null) {
			args = new Object[] { dpm.getLowerBound(type), dpm.getUpperBound(type) };
			String str = String.valueOf(value);
			return dpm.validateDisplayName(type, str);
		}
		// Without a dial plan mode there is nothing to validate against, so any non-null value
		// passes.
		return true;
	}
	
	public ConfigurationDb getDb() {
		Application app = Application.instance();
		ApplicationContext ctx = app.getApplicationContext();
		return ((CommunicationManager)ctx.getBean("communicationManager")).getDataManager().getDb();
	}

	@Override
	public Object[] getTypeArgs() {
		return args;
	}

}
