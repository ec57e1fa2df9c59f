/*
 * Mirrors whether one right is in the form's "rights" list as a boolean value model, kept in step
 * both ways: list changes recompute the boolean, and boolean writes add or remove the right from a
 * copy of the list.
 */
package com.welvotor.ui.view.classOfService;

import com.welvotor.model.ClassOfServiceRights;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;

/** Boolean view of whether the form's "rights" list contains a given right. */
class COSRightsHolder extends ValueHolder implements PropertyChangeListener {
	private final ValueModel optionsVM;
	private final ClassOfServiceRights option;

	public COSRightsHolder(FormModel formModel, ClassOfServiceRights option) {
		this.optionsVM = formModel.getValueModel("rights");
		this.option = option;
		optionsVM.addValueChangeListener(this);

		// A null event just reads the current list, so the boolean starts out correct.
		propertyChange(null);
	}

	@Override
	public void setValue(Object value) {
		List<ClassOfServiceRights> options = (List<ClassOfServiceRights>) optionsVM.getValue();
		if (options == null) {
			options = new ArrayList<>();
		}
		if (Boolean.TRUE.equals(value) && !options.contains(option)) {
			// Edits a fresh copy rather than the model's own list, so the rights model receives a
			// new list instance.
			options = new ArrayList<>(options);
			options.add(option);
			// Passing this holder keeps its own propertyChange from being called back by this
			// write.
			optionsVM.setValueSilently(options, this);
		} else if (Boolean.FALSE.equals(value) && options.contains(option)) {
			options = new ArrayList<>(options);
			options.remove(option);
			optionsVM.setValueSilently(options, this);
		}
		super.setValue(value);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		List<ClassOfServiceRights> options = (List<ClassOfServiceRights>) optionsVM.getValue();
		if (options != null) {
			super.setValue(options.contains(option));
		} else {
			// A missing list counts as not holding the right.
			super.setValue(false);
		}
	}
}
