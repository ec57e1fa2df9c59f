/*
 * Creates an IPAddressComponent from the component factory and binds it to a string form property
 * through an IPAddressBinding.
 */
package com.welvotor.ui.binding;

import com.welvotor.ui.component.IPAddressComponent;

import java.util.Map;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.support.AbstractBinder;

public class IPAddressBinder extends AbstractBinder {
	
	protected IPAddressBinder() {
		super(null);
	}

	@Override
	protected JComponent createControl(Map context) {
		return new IPAddressComponent(getComponentFactory());
	}

	@Override
	protected Binding doBind(JComponent control, FormModel formModel,
			String formPropertyPath, Map context) {
		// Assumes the control came from createControl; any other component type fails with a
		// ClassCastException.
		return new IPAddressBinding((IPAddressComponent)control,formModel,formPropertyPath);
	}
	

}
