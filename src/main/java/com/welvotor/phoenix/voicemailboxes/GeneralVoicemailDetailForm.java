/*
 * Edits the mailbox selected in the general voicemail list and keeps CallCascadeAssistant in step
 * with it. Toggling enabled sets or clears the mailbox's cascade entry at once. Before a commit,
 * the dirty fields are gathered into a ChangeModel and handed to the change set provider, and the
 * entry is registered again.
 */
package com.welvotor.phoenix.voicemailboxes;

import com.welvotor.phoenix.common.forms.VoicemailFullPanel;
import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.ui.DisableConfimationDialog;
import com.welvotor.phoenix.common.ui.DisableConfimationListener;
import com.welvotor.phoenix.forms.AbstractPhoenixDetailForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.model.ChangeModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.JComponent;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;

public class GeneralVoicemailDetailForm extends AbstractPhoenixDetailForm {

	private final ChangeSetProvider changeSetProvider;
	
	public GeneralVoicemailDetailForm(HierarchicalFormModel parentFormModel, ValueModel childFormObjectHolder, 
										ObservableList masterList, ChangeSetProvider changeSetProvider) {
		super(parentFormModel, "voicemail", childFormObjectHolder, masterList);
		this.changeSetProvider = changeSetProvider;
		
	}
	
	@SuppressWarnings("serial")
	public void initialize(DisableConfimationListener confimationListener) {
		// The confirmation dialog watches the enabled property and reports to the given listener,
		// which GeneralVoicemailForm supplies as its remove command.
		DisableConfimationDialog dlg = new DisableConfimationDialog(this, "enabled", 
						"DISABLE_MAILBOX_TITLE", "VM_DISABLE_PANEL_TEXT", "VM_DISABLE_PANEL_TEXT2");
		dlg.addDisableConfimationListener(confimationListener);
		
		// The listener also writes enabled straight onto the form object, without waiting for a
		// commit, so the cascade entry follows every toggle. Any new value other than
		// Boolean.TRUE, null included, counts as disabled.
		getFormModel().getValueModel("enabled").addValueChangeListener(new PropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent evt) {
				Voicemail vm = (Voicemail)getFormObject();
				String context = vm.toString();
				if (Boolean.TRUE.equals(evt.getNewValue())) {
					vm.setEnabled(true);
					CallCascadeAssistant.setTargetEntry(context, vm);
				} else {
					vm.setEnabled(false);
					CallCascadeAssistant.clearTargetEntry(context);
				}
			}
		});
	}

	
	@Override
	protected JComponent createFormControl() {
		VoicemailFullPanel voicemailForm = new VoicemailFullPanel(getFormModel(), "");
		return voicemailForm.getControl();
	}

	/**
	 * Add a change
	 */
	@Override
	public void preCommit(FormModel formModel) {
		// The change is recorded before super.preCommit runs, and the cascade entry is then
		// refreshed from the form object.
		addChange(getSelectedIndex());
		super.preCommit(formModel);
		
		Voicemail voicemail = (Voicemail)formModel.getFormObject();
		CallCascadeAssistant.setTargetEntry(voicemail.toString(), voicemail);
	}

	/**
	 * Generate a change model and add it to the change set.
	 * @param index
	 */
	@SuppressWarnings("unchecked")
	protected void addChange(int index) {
		// -1 means no row is selected, and nothing is recorded. Otherwise the row index is
		// replaced by the mailbox's own change set provider index, so the table row only gates the
		// call.
		if (index == -1) return;
		Voicemail model = (Voicemail)getFormObject();
		index = model.getChangeSetProviderIndex();
		ChangeModel changeModel = new ChangeModel(index);
		ValidatingFormModel formModel = getFormModel();
		changeModel.setModel(model);
		
		Set<String> fieldNames = formModel.getFieldNames();
		boolean isDirty = false;
		// Each dirty field name is added; if only displayName was edited, the change lists just
		// displayName. When nothing is dirty, no change is added and the cascade entry is not
		// touched here.
		for (String fieldName : fieldNames) {
			FieldMetadata metaData = formModel.getFieldMetadata(fieldName);
			if (metaData.isDirty()) {
				changeModel.addField(fieldName);
				isDirty = true;
			}
		}
		if (isDirty) {
			//If we are saving this then we should update all the call cascades
			CallCascadeAssistant.setTargetEntry(model.toString(), model);
			changeSetProvider.getDetailChanges().add(changeModel);
		}
	}
}
