/*
 * Passes when no phone model is chosen, or when the chosen model is neither analog nor supports
 * line appearance keys.
 */
package com.welvotor.ui.view.localExts.constraint;

import com.welvotor.model.PhoneModel;

import org.springframework.binding.PropertyAccessStrategy;

public class PhoneModelForHotLineConstraint extends LocalExtConstraint {

	public PhoneModelForHotLineConstraint() {
		super("phoneModel");
	}
	
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		PhoneModel model = (PhoneModel)accessStrategy.getPropertyValue(getPropertyName());
		return model==null || (!model.isAnalog() && !model.isHasLineApperance());
	}

}
