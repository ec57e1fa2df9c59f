/*
 * Tracks the forms a view registers so that validation can be switched on or off for all of them
 * at once, and so that closing is refused while any form has errors. setValidating spreads the
 * flag through each registered form model, down through its children and up through its parents.
 * canClose gathers the messages of each form model and its parent chain into one ordered set, and
 * shows them in a dialog when any form reports errors.
 */
package com.welvotor.ui.view.common;

import com.welvotor.phoenix.common.ui.ValidationErrorDialog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.validation.ValidationMessage;
import org.springframework.richclient.application.support.AbstractView;
import org.springframework.richclient.form.Form;

public abstract class AbstractValidatedView extends AbstractView {
	/**
	 * Filled by addValidatedForm and emptied by close; setValidating and canClose both iterate
	 * over it.
	 */
	private List<Form> validatedForms = new ArrayList<Form>();
	private boolean validating = true;

	protected void addValidatedForm(Form form) {
		validatedForms.add(form);
	}

	public boolean isValidating() {
		return validating;
	}

	public void setValidating(boolean validating) {
		this.validating = validating;
		for (Form form : validatedForms) {
			setValidatingRecursiveOnChildren(validating, (ValidatingFormModel) form.getFormModel());
			setValidatingRecursiveOnParents(validating, (ValidatingFormModel) form.getFormModel());
		}
	}

	private void setValidatingRecursiveOnChildren(boolean validating, ValidatingFormModel formModel) {
		formModel.setValidating(validating);
		for (FormModel child : formModel.getChildren()) {
			setValidatingRecursiveOnChildren(validating, ((ValidatingFormModel) child));
		}
	}

	private void setValidatingRecursiveOnParents(boolean validating, ValidatingFormModel formModel) {
		formModel.setValidating(validating);
		if (formModel.getParent() != null) {
			setValidatingRecursiveOnParents(validating, (ValidatingFormModel) formModel.getParent());
		}
	}

	@Override
	public boolean canClose() {
		boolean hasErrors = false;
		// The LinkedHashSet drops a message that is reached twice through a shared parent model
		// and keeps the order in which messages were first seen.
		Set<ValidationMessage> messages = new LinkedHashSet<ValidationMessage>();
		for (Form form : validatedForms) {
			// Once hasErrors is true, the || short-circuits, so later forms are no longer asked
			// about errors, but their messages are still collected.
			hasErrors = hasErrors || form.hasErrors();
			addValidationMessagesRecursive(messages, (ValidatingFormModel) form.getFormModel());
		}

		if (hasErrors) {
			new ValidationErrorDialog(messages).showDialog();
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void close() {
		super.close();
		validatedForms.clear();
	}

	private void addValidationMessagesRecursive(Set<ValidationMessage> messages, ValidatingFormModel formModel) {
		messages.addAll(formModel.getValidationResults().getMessages());
		FormModel parentModel = formModel.getParent();
		if (parentModel != null && parentModel instanceof ValidatingFormModel) {
			addValidationMessagesRecursive(messages, (ValidatingFormModel) parentModel);
		}
	}
}
