/*
 * Builds a display form over a SystemTimeModel: a label with the system time spanning two columns,
 * then, on the next row, a label with the time zone's display value.
 */
package com.welvotor.phoenix.commands.optionsMenu.setTimeDate;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class TimeNotInSyncForm extends AbstractForm {

	public TimeNotInSyncForm(SystemTimeModel systemTime) {
		super(FormModelHelper.createFormModel(systemTime, "TimeNotInSyncForm"));
	}

	@Override
	protected JComponent createFormControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory);

		// A label bound to systemTime, so it follows the property-change events the model fires on
		// each calendar update.
		builder.addSingle(JLabel.class, "systemTime", "span 2");

		builder.row();

		Binding binding = bindingFactory.createBinding(JLabel.class, "timeZone.displayValue");
		// Enabled explicitly, because a disabled JLabel renders its text greyed out.
		binding.getControl().setEnabled(true);
		builder.add(binding);

		return builder.getForm();
	}
}
