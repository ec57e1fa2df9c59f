package com.welvotor.ui.view.localExts.constraint;

import com.welvotor.model.PhoneModel;

import org.springframework.binding.PropertyAccessStrategy;

/**
 * Passes when no model is set or the model needs no MAC address.
 */
public class MacNotRequiredConstraint extends LocalExtConstraint {

	public MacNotRequiredConstraint() {
		super(PHONE_MODEL_PROP);
	}

	@Override
	protected boolean test(final PropertyAccessStrategy accessStrategy) {
		PhoneModel model = (PhoneModel) accessStrategy.getPropertyValue(getPropertyName());
		return model == null || ! model.isMacRequired();
	}
}
