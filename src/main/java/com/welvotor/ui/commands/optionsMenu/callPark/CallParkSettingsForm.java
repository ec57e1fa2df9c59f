/*
 * Builds the call park panel as an info label above a bound disabledCallParkedPrompt field. The
 * MiG layout uses the constraints fill and gapy 10, and addHelpBorder wraps the result.
 */
package com.welvotor.ui.commands.optionsMenu.callPark;

import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class CallParkSettingsForm extends PhoenixForm {

	public CallParkSettingsForm(FormModel formModel) {
		super(formModel);
	}

	@Override
	protected JComponent createFormControl() {
		// The cast assumes the form's binding factory is a SwingBindingFactory; any other type
		// throws ClassCastException here.
		SwingBindingFactory bindingFactory = (SwingBindingFactory) this.getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill, gapy 10");
		builder.add(this.getComponentFactory().createLabel("CallParkSettingsForm.info"));
		// Ends the label's row so the property field starts on a new one.
		builder.row();
		builder.add("disabledCallParkedPrompt");

		builder.addHelpBorder("CallParkSettingsForm.title", "Help_Options_CallPark");
		return builder.getForm();
	}

}
