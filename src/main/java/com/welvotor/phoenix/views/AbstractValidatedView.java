/*
 * Tracks the forms whose validation decides whether a view may close. Subclasses register forms;
 * canClose gathers the messages from each form model and its parents and shows them in one dialog.
 * setValidating switches validation on or off through each form's whole model tree. close lets
 * master-detail forms run their selection-change step before the base view closes.
 */
package com.welvotor.phoenix.views;

import com.welvotor.phoenix.common.ui.ValidationErrorDialog;
import com.welvotor.phoenix.forms.AbstractHorizontalMasterDetailForm;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.validation.ValidationMessage;
import org.springframework.richclient.application.support.AbstractView;
import org.springframework.richclient.form.AbstractForm;

@SuppressWarnings("serial")
public abstract class AbstractValidatedView extends AbstractView {
	private List<AbstractForm> validatedForms = new ArrayList<AbstractForm>();
	/**
	 * Holds only the last value passed to setValidating; the form models keep their own flags.
	 */
	private boolean validating = true;
	
	/**
	 * Add a form whose validation is checked before the view closes
	 * 
	 * @param form the form to validate
	 */
	protected void addValidatedForm(AbstractForm form) {
		validatedForms.add(form);
	}

	public boolean isValidating() {
		return validating;
	}

	public void setValidating(boolean validating) {
		this.validating = validating;
		// Each form's model is switched downward through its children and upward through its
		// parents, so the whole chain shares one setting.
		for (AbstractForm form : validatedForms) {
			setValidatingRecursiveOnChildren(validating, form.getFormModel());
			setValidatingRecursiveOnParents(validating, form.getFormModel());
		}
	}
	
	private void setValidatingRecursiveOnChildren(boolean validating, ValidatingFormModel formModel) {
		formModel.setValidating(validating);
		for (FormModel child : formModel.getChildren()) {
			setValidatingRecursiveOnChildren(validating, (ValidatingFormModel)child);
		}
	}

	private void setValidatingRecursiveOnParents(boolean validating, ValidatingFormModel formModel) {
		formModel.setValidating(validating);
		if (formModel.getParent() != null) {
			setValidatingRecursiveOnParents(validating, (ValidatingFormModel)formModel.getParent());
		}
	}

	public boolean canClose() {
		boolean hasErrors = false;
		// A LinkedHashSet drops a message reached through two forms that share a parent, and keeps
		// the order in which messages were found.
		Set<ValidationMessage> messages = new LinkedHashSet<ValidationMessage>();
		for(AbstractForm form : validatedForms) {
			// Once hasErrors is true it stays true, but messages are still gathered from every
			// form.
			hasErrors = hasErrors || form.hasErrors();
			addValidationMessagesRecursive(messages, form.getFormModel());
		}
		
		if(hasErrors) {
			new ValidationErrorDialog(messages).showDialog();
			return false;
		}

		return true;
	}
	
	public void close() {
		for(AbstractForm form : validatedForms) {
			if(form instanceof AbstractHorizontalMasterDetailForm) {
				((AbstractHorizontalMasterDetailForm) form).preSelectionChange();
			}
		}
		super.close();
	}

	private void addValidationMessagesRecursive(Set<ValidationMessage> messages, ValidatingFormModel formModel) {
		messages.addAll(formModel.getValidationResults().getMessages());
		FormModel parentModel = formModel.getParent();
		if(parentModel != null && parentModel instanceof ValidatingFormModel) {
			addValidationMessagesRecursive(messages, (ValidatingFormModel) parentModel);
		}
	}
	
}
