/*
 * Detail form for one email address entry. It binds the label, email and attachmentType properties
 * and lays them out in three rows inside a help border.
 */
package com.welvotor.ui.view.emailService;

import com.welvotor.ui.component.filter.EmailTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.constraints.EmailAddressConstraint;
import com.welvotor.ui.constraints.IfNotEmptyConstraint;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;

public class EmailDetailForm extends PhoenixDetailForm {

	public EmailDetailForm(HierarchicalFormModel parentFormModel, String formId, ValueModel childFormObjectHolder, ObservableList masterList) {
		super(parentFormModel, formId, childFormObjectHolder, masterList);

		// The address check runs only when the email field is not empty, so a blank entry is
		// accepted; the constraint is built with the limit 127.
		addValidation(new IfNotEmptyConstraint(new EmailAddressConstraint("email", 127)));
		addComponentFilter("label", new LimitedDigitTextComponentFilter(24));
		// Two filters are registered on the email field: an email filter, and a
		// LimitedDigitTextComponentFilter with the same 127 that the constraint uses.
		addComponentFilter("email", new EmailTextComponentFilter());
		addComponentFilter("email", new LimitedDigitTextComponentFilter(127));

	}

	@Override
	protected JComponent createFormControl() {
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10");

		formBuilder.add("label");
		formBuilder.row();
		formBuilder.add("email");
		formBuilder.row();
		formBuilder.add("attachmentType");

		formBuilder.addHelpBorder("email.notification.settings.title", "Help_Email_Notification");
		return formBuilder.getForm();
	}

}
