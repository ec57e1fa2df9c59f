/*
 * Bridges a Spring binding ValueModel to java.util.Observable. Each value-change event from the
 * wrapped model reaches propertyChange, which notifies this object's Observers. Every ValueModel
 * method delegates to the wrapped model, so listeners added here are attached to it directly.
 */
package com.welvotor.ui.valueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;

import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;

public class ObservableValueModel extends Observable implements ValueModel, PropertyChangeListener {
	private final ValueModel wrappedVM;

	public ObservableValueModel(ValueModel wrappedVM) {
		this.wrappedVM = wrappedVM;
		wrappedVM.addValueChangeListener(this);
	}
	
	public ObservableValueModel() {
	    wrappedVM = new ValueHolder();
	    wrappedVM.addValueChangeListener(this);
		}

	public void propertyChange(PropertyChangeEvent evt) {
		// Observable only notifies after setChanged, so calling notifyObservers alone would reach
		// no Observer.
		setChanged();
		notifyObservers();
	}

	public void addValueChangeListener(PropertyChangeListener listener) {
		wrappedVM.addValueChangeListener(listener);
	}

	public Object getValue() {
		return wrappedVM.getValue();
	}

	public void removeValueChangeListener(PropertyChangeListener listener) {
		wrappedVM.removeValueChangeListener(listener);
	}

	public void setValue(Object newValue) {
		wrappedVM.setValue(newValue);
	}

	public void setValueSilently(Object newValue, PropertyChangeListener listenerToSkip) {
		wrappedVM.setValueSilently(newValue, listenerToSkip);
	}

}
