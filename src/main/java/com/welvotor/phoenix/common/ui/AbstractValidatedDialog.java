/*
 * A dialog base that checks the forms registered with addValidatedForm before it may close.
 * setValidating switches validation on or off for each registered form's model, every descendant
 * model and every ancestor model. canClose gathers the validation messages of each form and its
 * ancestors, and when any form reports errors it shows them in a ValidationErrorDialog and refuses
 * to close.
 */
package com.welvotor.phoenix.common.ui;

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
import org.springframework.richclient.form.AbstractForm;

public abstract class AbstractValidatedDialog extends	ApplicationDialog {

	/**
	 * The forms are held in registration order, which is the order their messages are shown; a
	 * form added twice is checked twice.
	 */
	private List<AbstractForm> validatedForms = new ArrayList<AbstractForm>();

	public AbstractValidatedDialog() {
	}

	public AbstractValidatedDialog(String title, Component parentComponent, CloseAction closeAction) {
		super(title, parentComponent, closeAction);
	}

	public AbstractValidatedDialog(String title, Component parentComponent) {
		super(title, parentComponent);
	}

	protected void addValidatedForm(AbstractForm form) {
		validatedForms.add(form);
	}

	protected void removeValidatedForm(AbstractForm form) {
		validatedForms.remove(form);
	}

	public void setValidating(boolean validate) {
		for (AbstractForm form : validatedForms) {
			setValidatingRecursiveOnChildren(validate, form.getFormModel());
			setValidatingRecursiveOnParents(validate, form.getFormModel());
		}
	}

	/**
	 * Each child model must be a ValidatingFormModel, otherwise the cast fails.
	 */
	private void setValidatingRecursiveOnChildren(boolean validate, ValidatingFormModel model) {
		model.setValidating(validate);
		for (FormModel childModel : model.getChildren()) {
			setValidatingRecursiveOnChildren(validate, (ValidatingFormModel) childModel);
		}
	}

	private void setValidatingRecursiveOnParents(boolean validate, ValidatingFormModel model) {
		model.setValidating(validate);
		if (model.getParent() != null) {
			setValidatingRecursiveOnParents(validate, (ValidatingFormModel) model.getParent());
		}
	}

	/**
	 * Once an error is found, short-circuiting skips hasErrors on later forms, but their messages
	 * are still collected. The LinkedHashSet drops messages repeated through shared parents and
	 * keeps first-seen order. Messages alone do not block closing; only hasErrors does.
	 */
	public boolean canClose() {
		boolean hasErrors = false;
		Set<ValidationMessage> messages = new LinkedHashSet<ValidationMessage>();
		for (AbstractForm form : validatedForms) {
			hasErrors = hasErrors || form.hasErrors();
			addValidationMessagesRecursive(messages, form.getFormModel());
		}
		
		if (hasErrors) {
			new ValidationErrorDialog(messages).showDialog();
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Walks upward only, stopping at the first parent that is not a ValidatingFormModel; messages
	 * of child models are not collected here.
	 */
	private void addValidationMessagesRecursive(Set<ValidationMessage> messages, ValidatingFormModel formModel) {
		messages.addAll(formModel.getValidationResults().getMessages());
		FormModel parent = formModel.getParent();
		if (parent != null && parent instanceof ValidatingFormModel) {
			addValidationMessagesRecursive(messages, (ValidatingFormModel) parent);
		}
	}
}
