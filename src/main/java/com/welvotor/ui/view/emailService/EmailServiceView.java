/*
 * Assembles the email service screen from three forms that share one validating form model,
 * created from getDb() under the "emailService" key, so every form edits the same backing object.
 */
package com.welvotor.ui.view.emailService;

import com.welvotor.ui.view.common.CompositeFormLoadingView;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class EmailServiceView extends CompositeFormLoadingView {
	
	@Override
	protected ValidatingFormModel createFormModel() {
		return FormModelHelper.createFormModel(getDb(), "emailService");
	}

	@Override
	protected String getRowConstraints() {
		// MiG row constraints: the first row takes any spare height and the second keeps only its
		// preferred height.
		return "[grow][]";
	}

	@Override
	protected Form[] createForms() {
		return new Form[] {
				new EmailMasterForm(getFormModel()),
				new ImportEmailForm(getFormModel()),
				new EmailServerSettingsForm(getFormModel()),				
			};
	}
}
