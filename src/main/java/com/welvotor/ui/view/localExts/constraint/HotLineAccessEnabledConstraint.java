/*
 * Passes only when a phone model with hot line access is set and the hot line action targets
 * something other than NOTHING or HUP. For example, a model with hot line access and a HUP target
 * fails.
 */
package com.welvotor.ui.view.localExts.constraint;

import com.welvotor.model.CallHandlingTarget;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.model.PhoneModel;

import org.springframework.binding.PropertyAccessStrategy;

public class HotLineAccessEnabledConstraint extends LocalExtConstraint {

	public HotLineAccessEnabledConstraint() {
		super(PHONE_MODEL_PROP);
	}

	@Override
	public boolean isDependentOn(String propertyName) {
		if (HOT_LINE_ACTION_PROP.equals(propertyName)) {
			return true;
		}
		return super.isDependentOn(propertyName);
	}

	@Override
	protected boolean test(final PropertyAccessStrategy accessStrategy) {
		PhoneModel model = (PhoneModel) accessStrategy.getPropertyValue(getPropertyName());
		if (model != null) {
			CallHandlingTarget hotLineTarget = (CallHandlingTarget) accessStrategy.getPropertyValue(HOT_LINE_ACTION_PROP);
			// A missing target counts as no hot line action.
			if(hotLineTarget == null) return false;
			CallHandlingTargetType hotLineType = hotLineTarget.getType();
			boolean hasHotLineAction = !(hotLineType == CallHandlingTargetType.NOTHING || hotLineType == CallHandlingTargetType.HUP);
			return model.isHasHotLineAccess() && hasHotLineAction;
		} else {
			return false;
		}
	}
}
