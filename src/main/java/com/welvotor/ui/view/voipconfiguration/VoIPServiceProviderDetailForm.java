/*
 * Detail editor for one service provider that holds two child forms on its own form model and
 * shows only one of them. A provider whose serviceProviderId equals 0 gets the TS form; any other
 * provider gets the general provider form. setFormObject routes the object to the matching form
 * and switches visibility and validation. commit and hasErrors always cover both child forms.
 */
package com.welvotor.ui.view.voipconfiguration;

import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.support.MiGLayoutBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.Form;

public class VoIPServiceProviderDetailForm extends PhoenixDetailForm {
	
	private Form tsForm;
	private Form spForm;
	
	public VoIPServiceProviderDetailForm(HierarchicalFormModel parentFormModel, String formId, ValueModel childFormObjectHolder, ObservableList masterList) {
		super(parentFormModel, formId, childFormObjectHolder, masterList);
		
		tsForm = new TSServiceProviderForm(getFormModel());
		spForm = new ServiceProviderForm(getFormModel());
	}

	protected JComponent createFormControl() {
		// With flowy the two controls stack vertically. "hidemode 3" makes a hidden control take
		// no space, so the visible form fills the panel.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("flowy, ins 0, fill");
		builder.add(tsForm.getControl(), "hidemode 3, grow");
		builder.add(spForm.getControl(),  "hidemode 3, grow");
		
		return builder.getPanel();
	}
	
	@Override
	public void setFormObject(Object formObject) {
		super.setFormObject(formObject);
		
		// Id 0 is the same value the master table's renderer shows as "MB". The value is compared
		// with equals against the Integer 0.
		boolean isTS = getValue("serviceProviderId").equals(0);
		
		if (isTS) {
			// Only the matching child form receives the new object; the other keeps whatever it
			// was last given.
			tsForm.setFormObject(getFormObject());
		} else {
			spForm.setFormObject(getFormObject());
		}
		
		tsForm.getControl().setVisible(isTS);
		spForm.getControl().setVisible(!isTS);
		// Validation is switched off on the hidden form so that its rules do not report errors for
		// the provider type that is not being edited.
		tsForm.getFormModel().setValidating(isTS);
		spForm.getFormModel().setValidating(!isTS);
	}
	
	@Override
	public void commit() {
		// Both children are committed whichever one is visible.
		super.commit();
		tsForm.commit();
		spForm.commit();
	}
	
	@Override
	public boolean hasErrors() {
		return super.hasErrors() || tsForm.hasErrors() || spForm.hasErrors();
	}
}
