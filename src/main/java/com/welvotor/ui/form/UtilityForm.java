/*
 * Builds the form's control as a bare MiGLayoutBuilder panel, with no components added to it here.
 */
package com.welvotor.ui.form;

import com.welvotor.ui.support.MiGLayoutBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;

public class UtilityForm extends PhoenixForm{
	
	public UtilityForm(FormModel formModel){
		super (formModel);
	
	}
	
	protected JComponent createFormControl() {
				
		// Make layout manager
		MiGLayoutBuilder mb = new MiGLayoutBuilder();
								
		// The builder's panel is returned directly, so any fields must be added to the builder
		// before this call.
		return mb.getPanel();

	}
	
	

}
