/*
 * Checks the phoneModel property and passes only when a model is set and that model reports no
 * line appearance.
 */
package com.welvotor.ui.view.localExts.constraint;

import com.welvotor.model.PhoneModel;

import org.springframework.binding.PropertyAccessStrategy;

public class HasLineApperanceConstraint extends LocalExtConstraint {
	public HasLineApperanceConstraint() {
		super(PHONE_MODEL_PROP);
	}

	@Override
	protected boolean test(final PropertyAccessStrategy accessStrategy) {
		PhoneModel model = (PhoneModel) accessStrategy.getPropertyValue(getPropertyName());
		return model != null && ! model.isHasLineApperance();
	}
}
