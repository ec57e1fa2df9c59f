/*
 * Builds the internal calls panel: one bound enableCascade field inside a help border titled from
 * the OPT_IC_PanelTitle key.
 */
package com.welvotor.ui.commands.optionsMenu.internalCalls;

import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class InternalCallsSettingsForm extends AbstractForm {

	public InternalCallsSettingsForm(FormModel formModel) {
		super(formModel);
	}

	
	@Override
	protected JComponent createFormControl(){
		// The cast throws ClassCastException if the form's binding factory is not a
		// SwingBindingFactory. The builder then uses that factory to create the field binding.
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory);
		builder.add("enableCascade");
		builder.addHelpBorder("OPT_IC_PanelTitle", "Help_Options_IntCalls");
		
		return builder.getForm();
	}
}
