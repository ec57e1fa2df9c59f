/*
 * Warns when a bound boolean form property is switched off by the user. The static initialize call
 * builds a listener that registers itself on the property's value model. Each later value change
 * checks the field's dirty flag and the new value. Only a dirty change to Boolean.FALSE leads to a
 * warning dialog, which is also given the value model.
 */
package com.welvotor.ui.listener;

import com.welvotor.ui.dialog.DisableWarningDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.dialog.ApplicationDialog;

public class DisableWarningListener implements PropertyChangeListener {
	private final FieldMetadata metaData;
	private final ValueModel valueModel;
	private final String title;
	private final String msg1;
	private final String msg2;
	
	private DisableWarningListener(FormModel formModel, String property, String title, String msg1, String msg2) {
		this.title = title;
		this.msg1 = msg1;
		this.msg2 = msg2;
		
		metaData = formModel.getFieldMetadata(property);
		valueModel = formModel.getValueModel(property);
		valueModel.addValueChangeListener(this);
	}
	
	public static void initialize(FormModel formModel, String property, String title, String msg1, String msg2) {
		// The instance is not returned, so the value model's listener registration is what keeps a
		// reference to it.
		new DisableWarningListener(formModel, property, title, msg1, msg2);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (metaData.isDirty()) {
			if (Boolean.FALSE.equals(valueModel.getValue())) {
				ApplicationDialog progressDialog = new DisableWarningDialog(title, msg1, msg2, valueModel);
				AWTEventThreadHelper.showDialogLater(progressDialog);
			}
		}
	}
}
