/*
 * Builds the call-park form: an info label on the first row and the bound disabledCallParkedPrompt
 * field on the next, all inside a help border.
 */
package com.welvotor.phoenix.commands.optionsMenu.callPark;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class CallParkSettingsForm extends AbstractForm {
	public CallParkSettingsForm(CallParkSettings voipTrunking) {
		super(FormModelHelper
				.createFormModel(voipTrunking, "CallParkSettingsForm"));
	}

	@Override
	protected JComponent createFormControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		// The layout constraints "fill, gapy 10" go straight to the builder, unlike the callback
		// form, which uses the default.
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill, gapy 10");
		builder.add(getComponentFactory().createLabel("CallParkSettingsForm.info"));
		// Ends the label's row, so the bound field is placed on a row of its own beneath it.
		builder.row();
		builder.add("disabledCallParkedPrompt");
		// The border title reuses the dialog's title key, CallParkSettingsForm.title.
		builder.addHelpBorder("CallParkSettingsForm.title", "Help_Options_CallPark");
		return builder.getForm();
	}
}
