/*
 * A value model whose value lives in the owning wizard's shared context under a key, so models on
 * different pages that use the same key share one value.
 */
package com.welvotor.ui.wizard.common;

import org.springframework.binding.value.support.AbstractValueModel;

public class WizardContextValueModel extends AbstractValueModel{
	private final PhoenixWizardPage page;
	private final String contextKey;
	
	public WizardContextValueModel(PhoenixWizardPage page, String contextKey, Object defaultValue) {
		this.page = page;
		this.contextKey = contextKey;
		// The default is stored in the shared context only when no value is already
		// there.
		if (getValue() == null) {
			setValue(defaultValue);
		}
	}
	
	
	@Override
	public Object getValue() {
		return page.getWizardContextValue(contextKey);
	}
	
	@Override
	public void setValue(Object newValue) {
		Object oldValue = getValue();
		// A new value is written and announced only when it differs from the value already in the
		// context.
		if (hasValueChanged(oldValue, newValue)) {
			page.setWizardContextValue(contextKey, newValue);
			fireValueChange(oldValue, newValue);
		}
	}
	
}
