/*
 * Lays out the detail editor for the selected call bridge and, at commit time, records which of
 * its fields were edited. createFormControl binds name and password, adds a note label, embeds the
 * hunt group subform and adds a checked border driven by enabled. preCommit turns the dirty fields
 * of the form model into a ChangeModel. That model is added to the detail changes of the
 * ChangeSetProvider given at construction, which the loader later saves from.
 */
package com.welvotor.phoenix.callbridge;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.forms.HuntGroupOptionsForm;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.forms.AbstractPhoenixDetailForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.model.ChangeModel;

import java.util.Set;

import javax.swing.JComponent;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;

public class CallBridgeDetailForm extends AbstractPhoenixDetailForm {
	/**
	 * Supplies the detail change collection; the master form passes itself here.
	 */
	private ChangeSetProvider changeTracker;
	
	public CallBridgeDetailForm(ChangeSetProvider changeTracker, FormModel formModel, String formId, ObservableList editableItemList) {
		super(formModel, formId, editableItemList);
		this.changeTracker = changeTracker;
	}

	public CallBridgeDetailForm(ChangeSetProvider changeTracker, HierarchicalFormModel parentFormModel, String formId, ValueModel childFormObjectHolder, ObservableList masterList) {
		super(parentFormModel, formId, childFormObjectHolder, masterList);
		this.changeTracker = changeTracker;
	}
	
	protected JComponent createFormControl() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(),"gapy 10");
		builder.setDefaultLabelContraints("alignx right");

		builder.add("name");
		builder.row();
		builder.add("password");
		builder.row();
		builder.add(getComponentFactory().createLabel("CallBridgeDetails.password.note"), "spanx");
		builder.row();

		// Uses the same enabled and Boolean.FALSE pairing as the bean's own disable rules, but for
		// the whole huntGroupOptions property.
		DisabledRule huntGroupsDisableRule = new DisabledRule("huntGroupOptions", "enabled", Boolean.FALSE);
		builder.add(new HuntGroupOptionsForm(getFormModel(), huntGroupsDisableRule, "Help_DISA_HuntGroups").createFormControl(), "span, grow");

		builder.addCheckedBorder("enabled", "Help_DISA_Activate", "CallBridgeDetails.enabled.label", "id");

		return builder.getForm();
	}

	@Override
	public void preCommit(FormModel formModel) {
		// Runs before the superclass step, so the dirty flags are read as the user left them.
		addChange(getSelectedIndex());
		super.preCommit(formModel);
	}
	
	protected void addChange(int index) {
		// An index of -1 means no row is selected, so nothing is recorded.
		if(index == -1) return;
		
		ChangeModel changeModel = new ChangeModel(index);
		changeModel.setModel(getFormModel().getFormObject());
		
		ValidatingFormModel formModel = getFormModel();
		boolean foundChange = false;
		
		Set<String> fieldNames = formModel.getFieldNames();
		for(String fieldName: fieldNames) {
			FieldMetadata metaData = formModel.getFieldMetadata(fieldName);
			if(metaData.isDirty()) {
				changeModel.addField(fieldName);
				foundChange = true;
			}			
		}	
		// Only a bridge with at least one dirty field is queued; for example, editing only the
		// password queues a ChangeModel naming just "password".
		if(foundChange) changeTracker.getDetailChanges().add(changeModel);
	}
}
