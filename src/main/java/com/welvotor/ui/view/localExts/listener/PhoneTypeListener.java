/*
 * Keeps the phone type and phone model fields consistent. Choosing a phone type whose models
 * exclude the current one selects that type's default model. When the form object changes, an
 * inner listener works the other way: it derives the phone type from the new extension's phone
 * model and commits it. The constructor wires both listeners and fires the inner one with the
 * current form object.
 */
package com.welvotor.ui.view.localExts.listener;

import com.welvotor.model.LocalExt;
import com.welvotor.model.PhoneModel;
import com.welvotor.model.PhoneType;
import com.welvotor.ui.form.PhoenixFormHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;

public class PhoneTypeListener implements PropertyChangeListener {
	private final ValueModel phoneTypeVM;
	private final ValueModel phoneModelVM;

	private class FormObjectListener implements PropertyChangeListener {
		private final PropertyChangeListener skip;

		public FormObjectListener(PropertyChangeListener skip) {
			this.skip = skip;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			LocalExt newExt = (LocalExt)evt.getNewValue();
			if (newExt != null) {
				PhoneModel model = newExt.getPhoneModel();
				if (model != null) {
					// Skipping the outer listener stops this derived type from resetting the phone
					// model to the type's default.
					phoneTypeVM.setValueSilently(model.getPhoneType(), skip);
					PhoenixFormHelper.commitValueModel(phoneTypeVM);
				}
			}
		}
	}

	private PhoneTypeListener(FormModel formModel) {
		this.phoneTypeVM = formModel.getValueModel("phoneType");
		this.phoneModelVM = formModel.getValueModel("phoneModel");

		this.phoneTypeVM.addValueChangeListener(this);
		PropertyChangeListener objChangeListener = new FormObjectListener(this);
		formModel.getFormObjectHolder().addValueChangeListener(objChangeListener);
		// This synthetic event carries the current form object as its new value, so the phone type
		// is set before any real change arrives.
		objChangeListener.propertyChange(new PropertyChangeEvent(this, "", null, formModel.getFormObject()));
	}

	public static void initialize(FormModel formModel) {
		new PhoneTypeListener(formModel);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		PhoneType phoneType = (PhoneType)phoneTypeVM.getValue();
		PhoneModel phoneModel = (PhoneModel)phoneModelVM.getValue();

		// auto-switch selection of the phone model
		if (phoneType != null && !phoneType.hasPhoneModel(phoneModel)) {
			phoneModelVM.setValue(phoneType.getDefaultSelection());
		}
	}
}
