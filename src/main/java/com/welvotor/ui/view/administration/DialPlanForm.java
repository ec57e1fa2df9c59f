/*
 * Form showing the current dial plan mode as a label, with a button for the active window's
 * "changeDialPlanCommand" next to it, all inside a help border.
 */
package com.welvotor.ui.view.administration;

import com.welvotor.phoenix.common.ui.binding.PropertiesLabelBinding;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.command.ActionCommand;

public class DialPlanForm extends PhoenixForm {

	public DialPlanForm(final FormModel formModel) {
		super(formModel);
	}
	
	@Override
	protected JComponent createFormControl() {
		final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10");
		builder.add(new PropertiesLabelBinding(getFormModel(), "system.dialPlanMode"));
		// The command must be registered under this id as an ActionCommand, or the cast fails.
		final ActionCommand cmd = (ActionCommand)getActiveWindow().getCommandManager().getCommand("changeDialPlanCommand");
		builder.add(cmd.createButton(), "wmin button, gapleft 10");
		builder.addHelpBorder("Administration.dialPlanMode.title", "Help_Admin_NumberingPlan");
		return builder.getForm();
	}

}
