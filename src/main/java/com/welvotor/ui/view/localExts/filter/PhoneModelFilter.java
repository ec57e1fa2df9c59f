/*
 * Keeps only the visible phone models whose phone type equals the one currently selected in the
 * form, and notifies observers whenever that phoneType value changes.
 */
package com.welvotor.ui.view.localExts.filter;

import com.welvotor.model.PhoneModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.core.closure.Constraint;

public class PhoneModelFilter extends Observable implements Constraint,
		PropertyChangeListener {
	private final ValueModel phoneTypeVM;

	public PhoneModelFilter(FormModel formModel) {
		this.phoneTypeVM = formModel.getValueModel("phoneType");
		phoneTypeVM.addValueChangeListener(this);
	}

	public boolean test(Object argument) {
		Object pt = phoneTypeVM.getValue();
		PhoneModel pm = (PhoneModel) argument;
		// A null model always passes. While no phone type is selected, equals(null) is false, so
		// every non-null model is rejected.
		return pm == null || (pm.getPhoneType().equals(pt) && pm.isVisible());
	}

	public void propertyChange(PropertyChangeEvent evt) {
		setChanged();
		notifyObservers();
	}
}
