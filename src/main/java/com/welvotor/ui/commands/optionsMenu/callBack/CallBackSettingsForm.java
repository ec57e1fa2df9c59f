/*
 * Lays out the callback settings panel as one bound ringsBeforeHangup field in a
 * MiGLayoutFormBuilder, wrapped by addHelpBorder with the OPT_CB_PanelTitle and Help_Options_CB
 * keys.
 */
package com.welvotor.ui.commands.optionsMenu.callBack;

import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.AbstractForm;

public class CallBackSettingsForm extends AbstractForm {

	public CallBackSettingsForm(FormModel formModel) {
		super(formModel);
	}

	protected JComponent createFormControl() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory());
		builder.add("ringsBeforeHangup");

		builder.addHelpBorder("OPT_CB_PanelTitle", "Help_Options_CB");
		
		return builder.getForm();
	}
}
