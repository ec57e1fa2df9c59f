/*
 * Master list over the system.emailAddress collection of EmailAddress objects, showing the id and
 * label columns. For the selected entry it builds an EmailDetailForm with the form id "email",
 * using the parent model, value holder and master list it is given.
 */
package com.welvotor.ui.view.emailService;

import com.welvotor.model.EmailAddress;
import com.welvotor.ui.form.PhoenixMasterForm;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;

public class EmailMasterForm extends PhoenixMasterForm {
	public EmailMasterForm(ValidatingFormModel parentFormModel) {
		super(parentFormModel, "system.emailAddress", "emailMain", EmailAddress.class);
	}

	@Override
	protected String[] getColumnPropertyNames() {
		return new String[] {"id", "label"};
	}

	@Override
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel valueHolder, ObservableList masterList) {
		return new EmailDetailForm(parentFormModel, "email", valueHolder, masterList);
	}
}
