/*
 * Keeps only phone types whose extension type matches the form's current extensionType value, and
 * notifies observers each time that value changes.
 */
package com.welvotor.ui.view.localExts.filter;

import com.welvotor.model.PhoneType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.core.closure.Constraint;

public class PhoneTypeFilter extends Observable implements Constraint,
		PropertyChangeListener {
	private final ValueModel extTypeVM;

	public PhoneTypeFilter(FormModel formModel) {
		this.extTypeVM = formModel.getValueModel("extensionType");
		extTypeVM.addValueChangeListener(this);
	}

	public boolean test(Object argument) {
		Object extType = extTypeVM.getValue();
		PhoneType pt = (PhoneType) argument;
		// A null phone type always passes. While no extension type is selected, equals(null) is
		// false, so every non-null phone type is rejected.
		return pt == null || pt.getExtensionType().equals(extType);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		setChanged();
		notifyObservers();
	}
}
