/*
 * Keeps a list of forms whose validation decides whether the dialog may close. canClose gathers
 * the validation messages of each registered form and its parent models. If any form has errors,
 * it shows those messages in a ValidationErrorDialog and refuses to close. setValidating switches
 * validation across each registered form's whole chain of child and parent models, and every form
 * model is cast to ValidatingFormModel.
 */
package com.welvotor.ui.dialog;

import com.welvotor.phoenix.common.ui.ValidationErrorDialog;
import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.validation.ValidationMessage;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.dialog.CloseAction;
import org.springframework.richclient.form.Form;

public abstract class AbstractValidatedDialog extends ApplicationDialog {

	private List<Form> validatedForms = new ArrayList<Form>();

	public AbstractValidatedDialog() {
		super();
	}

	public AbstractValidatedDialog(String title, Component parent, CloseAction closeAction) {
		super(title, parent, closeAction);

	}

	public AbstractValidatedDialog(String title, Component parent) {
		super(title, parent);
	}

	protected void addValidatedForm(Form form) {
		validatedForms.add(form);
		// Validating at once on registration means errors are already present before the user
		// edits anything.
		form.getFormModel().validate();
	}

	protected void removeValidatedForm(Form form) {
		validatedForms.remove(form);
	}

	/*
	 * Enable/Disable form validation on every validated form, its child models
	 * and its parent models.
	 */
	public void setValidating(boolean validating) {
		// From each form, children are walked downward and parents upward, so the form's own model
		// is set in both passes.
		for (Form form : validatedForms) {
			setValidatingRecursiveOnChildren(validating, (ValidatingFormModel) form.getFormModel());
			setValidatingRecursiveOnParents(validating, (ValidatingFormModel) form.getFormModel());
		}
	}

	private void setValidatingRecursiveOnChildren(boolean validating, ValidatingFormModel formModel) {
		formModel.setValidating(validating);
		for (FormModel child : formModel.getChildren()) {
			setValidatingRecursiveOnChildren(validating, (ValidatingFormModel) child);
		}
	}

	private void setValidatingRecursiveOnParents(boolean validating, ValidatingFormModel formModel) {
		formModel.setValidating(validating);
		if (formModel.getParent() != null)
			setValidatingRecursiveOnParents(validating, (ValidatingFormModel) formModel.getParent());
	}

	public boolean canClose() {
		boolean hasErrors = false;
		// The LinkedHashSet keeps each message once, even when a shared parent model reports it
		// for several forms, and keeps the order in which messages were first seen.
		Set<ValidationMessage> messages = new LinkedHashSet<ValidationMessage>();
		for (Form form : validatedForms) {
			// Once hasErrors is true, the short circuit skips hasErrors for the remaining forms,
			// but their messages are still collected.
			hasErrors = hasErrors || form.hasErrors();
			addValidationMessagesRecursive(messages, (ValidatingFormModel) form.getFormModel());
		}
		if (hasErrors) {
			new ValidationErrorDialog(messages).showDialog();
		}
		return !hasErrors;
	}

	private void addValidationMessagesRecursive(Set<ValidationMessage> messages, ValidatingFormModel formModel) {
		messages.addAll(formModel.getValidationResults().getMessages());
		FormModel parentModel = formModel.getParent();
		// A parent that is not a ValidatingFormModel ends the climb.
		if (parentModel != null && parentModel instanceof ValidatingFormModel) {
			addValidationMessagesRecursive(messages, (ValidatingFormModel) parentModel);
		}
	}
}
