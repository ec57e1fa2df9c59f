/*
 * Keeps the voicemail label in one form model in step with an extension's first and last name held
 * in another form model. The static initialize call builds the listener, and the constructor
 * registers it on both name value models, so nothing else has to keep a reference to it. On each
 * name change it builds a default label from the two names and overwrites the current label only
 * when that label is empty or looks derived from the names.
 */
package com.welvotor.ui.view.localExts.listener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;

public class UpdateVoicemailLabelListener implements PropertyChangeListener {
	private final ValueModel extFirstNameVM;
	private final ValueModel extLastNameVM;
	private final ValueModel vmLabelVM;
	private final FieldMetadata extFirstNameMeta;
	private final FieldMetadata extLastNameMeta;

	/**
	 * Private so that instances come only from initialize; the value models and metadata are
	 * looked up once here and reused on every event.
	 */
	private UpdateVoicemailLabelListener(FormModel extFormModel,
			FormModel vmFormModel) {
		extFirstNameVM = extFormModel.getValueModel("firstName");
		extLastNameVM = extFormModel.getValueModel("lastName");
		vmLabelVM = vmFormModel.getValueModel("label");
		extFirstNameMeta = extFormModel.getFieldMetadata("firstName");
		extLastNameMeta = extFormModel.getFieldMetadata("lastName");
		extFirstNameVM.addValueChangeListener(this);
		extLastNameVM.addValueChangeListener(this);
	}

	public static void initialize(FormModel extFormModel, FormModel vmFormModel) {
		new UpdateVoicemailLabelListener(extFormModel, vmFormModel);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String firstName = (String) extFirstNameVM.getValue();
		String lastName = (String) extLastNameVM.getValue();
		String packetLabel = (String) vmLabelVM.getValue();
		// Trimming drops the joining space when one name is empty, so "Ann" and "" give "Ann"
		// rather than "Ann ".
		String defaultLabel = (firstName + " " + lastName).trim();

		// Only names the user has actually changed count; if neither name field is dirty, the
		// label is left alone.
		boolean isDirty = extFirstNameMeta.isDirty() || extLastNameMeta.isDirty();
		boolean hasLabel = packetLabel != null && packetLabel.length() > 0;

		if(isDirty) {
			// Example: names "Ann" and "Lee" give the default "Ann Lee", and a label "Ann L" is a
			// substring of it, so it is replaced.
			if(!hasLabel || defaultLabel.contains(packetLabel)) {
				vmLabelVM.setValue(defaultLabel);
			} else if(!packetLabel.equals(defaultLabel)
					&& !packetLabel.equals(firstName)
					&& !packetLabel.equals(lastName)) {
				// A custom label that still starts with the first name or ends with the last name,
				// such as "Ann's box", is also replaced; any other custom label is kept.
				if(firstName != null && packetLabel.startsWith(firstName)) {
					vmLabelVM.setValue(defaultLabel);
				} else if(lastName != null && packetLabel.endsWith(lastName)) {
					vmLabelVM.setValue(defaultLabel);
				}
			}
		}
	}
}
