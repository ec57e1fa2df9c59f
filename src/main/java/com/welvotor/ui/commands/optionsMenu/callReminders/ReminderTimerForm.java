/*
 * Lays out three bound reminder fields, holdRingback, parkRingback and queueOptions, one per row
 * with gapy 10 spacing. addHelpBorder then wraps them using the ReminderTimerForm.border key, the
 * same key the command uses as the dialog title.
 */
package com.welvotor.ui.commands.optionsMenu.callReminders;

import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.BindingFactory;

public class ReminderTimerForm extends PhoenixForm {

	public ReminderTimerForm(FormModel formModel) {
		super(formModel);

	}

	@Override
	protected JComponent createFormControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");

		// Prep the property editors

		builder.add("holdRingback");
		builder.row();
		builder.add("parkRingback");
		builder.row();
		builder.add("queueOptions");
		// A row break also follows the last field, before the border is added.
		builder.row();

		builder.addHelpBorder("ReminderTimerForm.border", "Help_Options_CallReminders");
		return builder.getForm();
	}
}
