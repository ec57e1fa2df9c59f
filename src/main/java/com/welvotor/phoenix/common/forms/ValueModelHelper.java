package com.welvotor.phoenix.common.forms;

import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.AbstractValueModelWrapper;
import org.springframework.binding.value.support.BufferedValueModel;

public class ValueModelHelper {
	/**
	 * Walks up a value model of wrapped value models, until it finds a BufferedValueModel,
	 * at which point it calls revert.
	 * 
	 * @param valueModel
	 */
	public static void revertValueModel(ValueModel valueModel) {
		// Wrappers are unwrapped until a BufferedValueModel is reached, and only that model is
		// reverted. Any other model ends the walk without a revert.
		while (valueModel != null) {
			if (valueModel instanceof AbstractValueModelWrapper) {
				valueModel = ((AbstractValueModelWrapper)valueModel).getWrappedValueModel();
			} else if (valueModel instanceof BufferedValueModel) {
				((BufferedValueModel)valueModel).revert();
				valueModel = null;
			} else {
				valueModel = null;
			}
		}
		
	}
}
