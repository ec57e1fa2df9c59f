/*
 * Exposes one String value model as several separately bound parts and keeps both sides in sync.
 * Subclasses define split and join, and getValueModels lazily builds one ValueHolder per split
 * element on first use. A base change is split and written silently into the parts. A change to
 * any part joins all parts and writes the result silently to the base. Each side skips the other's
 * listener, so an update does not bounce back.
 */
package com.welvotor.ui.valueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;

public abstract class SplitStringValueModelProvider {

	private final PropertyChangeListener baseValueChangeListener;
	private final PropertyChangeListener splitValueChangeListener;

	private final ValueModel baseValueModel;

	private ValueModel[] splitValueModels = null;

	public SplitStringValueModelProvider(ValueModel baseValueModel) {
		super();
		baseValueChangeListener = new BaseValueChangeListener();
		splitValueChangeListener = new SplitValueChangeListener();

		this.baseValueModel = baseValueModel;
		this.baseValueModel.addValueChangeListener(baseValueChangeListener);
	}

	/**
	 * Receives the base value cast to String, which is null when the base holds null; the returned
	 * elements become the parts' values.
	 */
	protected abstract Object[] split(String value);

	protected abstract String join(Object[] values);

	private ValueModel getBaseValueModel() {
		return baseValueModel;
	}

	public ValueModel getValueModel(int index) {
		return getValueModels()[index];
	}

	public ValueModel[] getValueModels() {
		if (splitValueModels == null) {
			String originalValue = (String) getBaseValueModel().getValue();
			Object[] split = split(originalValue);

			// The number of parts is fixed here, from the base value at first access; later base
			// changes update these same holders by index.
			splitValueModels = new ValueModel[split.length];

			for (int i = 0; i < split.length; i++) {
				splitValueModels[i] = new ValueHolder(split[i]);
				splitValueModels[i].addValueChangeListener(splitValueChangeListener);
			}
		}

		return splitValueModels;
	}

	private class BaseValueChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			String originalValue = (String) getBaseValueModel().getValue();
			Object[] split = split(originalValue);

			ValueModel[] splitValueModels = getValueModels();
			for (int i = 0; i < split.length; i++) {
				splitValueModels[i].setValueSilently(split[i], splitValueChangeListener);
			}
		}
		
		
	}
	
	private class SplitValueChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			ValueModel[] splitValueModels = getValueModels();
			Object[] values = new Object[splitValueModels.length];
			for(int i = 0; i < splitValueModels.length; i++){
				values[i] = splitValueModels[i].getValue();
			}
			String value = join(values);
			getBaseValueModel().setValueSilently(value, baseValueChangeListener);
		}
	}
}
