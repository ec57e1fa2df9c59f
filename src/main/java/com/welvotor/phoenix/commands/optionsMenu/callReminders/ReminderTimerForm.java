/*
 * Builds the reminder timer form: three bound combo boxes, one per holder property, each on its
 * own row, inside a help border. Each combo box lists every constant of its enum in declaration
 * order and draws its items with PropertiesListRenderer.
 */
package com.welvotor.phoenix.commands.optionsMenu.callReminders;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class ReminderTimerForm extends AbstractForm {

 public ReminderTimerForm(ReminderOptionHolder options) {
	    super(FormModelHelper.createFormModel(options, "ReminderTimerForm"));
	    
	}

@Override
protected JComponent createFormControl() {
	SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
	
	// Only a vertical gap of 10 is set here, with no fill constraint.
	MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
	
	// The combo box's items are every HoldRBTimerOption constant in declaration order, with the
	// selection bound to holdRBOption. The cast to JComboBox is needed because setRenderer is only
	// on the concrete Swing control.
	Binding b1 = bindingFactory.createBoundComboBox("holdRBOption", HoldRBTimerOption.values());
	((JComboBox) b1.getControl()).setRenderer(new PropertiesListRenderer());
	
	builder.add(b1);
	
	// Each row call ends the current row, so every combo box sits on its own line.
	builder.row();
	
	// b1 is reused for each binding; each binding is added to the builder before the variable is
	// overwritten.
	b1 = bindingFactory.createBoundComboBox("parkRBOption", ParkRBTimerOption.values());
	((JComboBox) b1.getControl()).setRenderer(new PropertiesListRenderer());
	
	builder.add(b1);

	builder.row();
	
	// The queue options combo box follows the same pattern, bound to queueRemOption with all eight
	// QueueRemTimerOption constants.
	b1 = bindingFactory.createBoundComboBox("queueRemOption", QueueRemTimerOption.values());
	((JComboBox) b1.getControl()).setRenderer(new PropertiesListRenderer());
	
	builder.add(b1);
	
	builder.row();
	
	// The border title reuses the dialog's title key, ReminderTimerForm.border, and the second key
	// selects the help entry.
	builder.addHelpBorder("ReminderTimerForm.border", "Help_Options_CallReminders");
	
	return builder.getForm();
}
}
