/*
 * Connects a CallCascadeCombo to a form property of type CallHandlingTarget in both directions.
 * Model changes are pushed into the combo, and user selections are written back through
 * controlValueChanged.
 */
package com.welvotor.ui.binding;

import com.welvotor.model.CallHandlingTarget;
import com.welvotor.ui.component.CallCascadeCombo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.support.CustomBinding;

public class CallCascadeBinding extends CustomBinding implements ItemListener {

	private final CallCascadeCombo control;
	/**
	 * True while the model is being pushed into the combo, so the item events this causes are not
	 * echoed back into the model.
	 */
	private boolean settingValue = false;

	public CallCascadeBinding(CallCascadeCombo control, FormModel formModel,
			String formPropertyPath) {
		super(formModel,formPropertyPath,CallHandlingTarget.class);
		this.control = control;
	}


	@Override
	protected JComponent doBindControl() {
		control.addItemListener(this);
		// Shows the property's current value as soon as the control is bound.
		valueModelChanged(getValueModel().getValue());
		return control;
	}
	@Override
	protected void enabledChanged() {
		control.setEnabled(fieldMetadata.isEnabled() && !fieldMetadata.isReadOnly());
	}
	@Override
	protected void readOnlyChanged() {
		enabledChanged();
	}
	@Override
	protected void valueModelChanged(Object newValue) {
		settingValue = true;
		control.setSelectedObject(newValue);
		settingValue = false;
	}

	//ItemListener
	public void itemStateChanged(ItemEvent evt) {
		// Only SELECTED events count, so the DESELECTED event from the same change does not write
		// a value.
		if(!settingValue)
			if(ItemEvent.SELECTED == evt.getStateChange())
				controlValueChanged(control.getSelectedObject());
	}

}
