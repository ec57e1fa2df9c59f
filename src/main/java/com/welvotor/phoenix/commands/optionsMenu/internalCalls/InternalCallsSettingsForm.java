/*
 * Builds the internal calls form: a form model wraps the given settings object, and the control
 * shows one field bound to enableCascade inside a titled help border.
 */
package com.welvotor.phoenix.commands.optionsMenu.internalCalls;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class InternalCallsSettingsForm extends AbstractForm {
	public InternalCallsSettingsForm(InternalCallsSettings internalCallsSettings) {
		super(FormModelHelper.createFormModel(internalCallsSettings,
				"InternalCallsSettingsForm"));
	}

	@Override
	protected JComponent createFormControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory);
		// The name must match the settings bean's enableCascade getter and setter for the binding
		// to resolve.
		builder.add("enableCascade");
		builder.addHelpBorder("OPT_IC_PanelTitle", "Help_Options_IntCalls");

		return builder.getForm();
	}

}
