/*
 * Builds the callback settings form: a form model over a CallBackSettings bean, laid out with
 * MiGLayoutFormBuilder, showing one bound field inside a help border.
 */
package com.welvotor.phoenix.commands.optionsMenu.callBack;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class CallBackSettingsForm extends AbstractForm {
	 public CallBackSettingsForm(CallBackSettings voipTrunking) {
	        super(FormModelHelper.createFormModel(voipTrunking, "CallBackSettingsForm"));
	    }
	 
	@Override
	protected JComponent createFormControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
				bindingFactory);
		// The string must match the bean property name, since the binding looks the property up by
		// name.
		builder.add("ringsBeforeHangup");
		// The first key titles the border and the second selects the help entry shown with it.
		builder.addHelpBorder("OPT_CB_PanelTitle", "Help_Options_CB");
		
		
		return builder.getForm();
	}
}
