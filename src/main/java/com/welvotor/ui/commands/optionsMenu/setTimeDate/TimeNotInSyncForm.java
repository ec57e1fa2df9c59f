/*
 * Lays out a variant of the system time form: a message, then the previous system date and time
 * zone as read-only labels, then the parent's date tab for the current values. The form model must
 * therefore supply "oldDate", "oldTimeZone" and "timeZone", besides whatever createDateTab binds.
 */
package com.welvotor.ui.commands.optionsMenu.setTimeDate;

import com.welvotor.ui.binding.TranslatedLabelBinding;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.BindingFactory;

public class TimeNotInSyncForm extends AdjustSystemTimeForm {
	
	public TimeNotInSyncForm(FormModel formModel) {
		super(formModel);
	}
	
	@Override
	protected JComponent createFormControl() {
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fillx, ins 0, gapy 10");
		builder.add(componentFactory.createLabel("TimeNotInSyncForm.message"), "spanx");
		
		builder.row();
		builder.add(componentFactory.createLabel("TimeNotInSyncForm.systemTime.label"), "w pref!, gapafter 20");
		// oldDate is bound to a JLabel, so it is shown but cannot be edited.
		builder.addSingle(JLabel.class, "oldDate", "span 2");
		builder.row("r");
		// "skip 1" leaves the first column empty so the zone lines up under the date value.
		builder.add(builder.createLabelFor("timeZone"), "skip 1");
		builder.addSingle(new TranslatedLabelBinding(getFormModel(), "oldTimeZone"));
		
		builder.row();
		
		builder.add(componentFactory.createLabel("TimeNotInSyncForm.currentTime.label"), "w pref!");
		builder.row();
		
		builder.add(super.createDateTab(), "growx, spanx");
		
		return builder.getForm();
    }
}
