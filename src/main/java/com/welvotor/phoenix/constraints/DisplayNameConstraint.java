/*
 * Checks a display name against rules from a dial plan mode that is read from another property of
 * the same object. The bounds the mode gives for the type are captured during each test, so the
 * message can show them afterwards.
 */
package com.welvotor.phoenix.constraints;

import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.dialplan.DisplayNameType;

import org.springframework.binding.PropertyAccessStrategy;

public class DisplayNameConstraint extends AbstractPhoenixConstraint {
	private String dialPlanModeProperty;
	/**
	 * Separate from the inherited message key; this selects which display name rule and bounds the
	 * mode applies.
	 */
	private DisplayNameType type;

	/**
	 * Holds the lower and upper bound from the last test that saw a non-null mode, and stays empty
	 * until then.
	 */
	private Object[] args = new Object[0];

	public DisplayNameConstraint(DisplayNameType type,
			String propertyName, String dialPlanModeProperty) {
		super(propertyName);
		this.dialPlanModeProperty = dialPlanModeProperty;
		this.type = type;
	}

	@Override
	public boolean isDependentOn(String propertyName) {
		// Listed as dependent on the mode property so that changing the mode re-runs this check.
		return super.isDependentOn(propertyName)
				|| dialPlanModeProperty.equals(propertyName);
	}

	@Override
	protected boolean test(PropertyAccessStrategy domainObjectAccessStrategy) {
		DialPlanMode mode = (DialPlanMode) domainObjectAccessStrategy
				.getPropertyValue(dialPlanModeProperty);

		// With no mode selected, every name passes.
		if (mode != null) {
			args = new Object[] { mode.getLowerBound(type), mode.getUpperBound(type) };
	
			String value = String.valueOf(domainObjectAccessStrategy
					.getPropertyValue(getPropertyName()));
			// String.valueOf turns a null name into the text "null", and that text is what the
			// mode validates.
			return mode.validateDisplayName(type, value);
		} else
			return true;
	}

	@Override
	public Object[] getTypeArgs() {
		return args;
	}

}
