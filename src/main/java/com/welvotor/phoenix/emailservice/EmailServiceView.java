/*
 * Shows and edits one EmailService instance held for the view's whole lifetime. createForm binds
 * it to a validating form model and registers both the form and its master form as committable.
 * The loader, looked up as the emailLoader bean, fetches into and saves from that same object,
 * which getModelObject returns.
 */
package com.welvotor.phoenix.emailservice;

import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.views.AbstractLoadableView;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.FormModelHelper;

public class EmailServiceView extends AbstractLoadableView<EmailService> {

	private EmailServiceForm serviceForm;

	private EmailService emailService = new EmailService();

	@Override
	protected JComponent createForm() {
		ValidatingFormModel formModel = FormModelHelper.createFormModel(emailService);
		serviceForm = new EmailServiceForm(formModel, "emailService");

		serviceForm.addListeners();

		addCommitableForm(serviceForm);
		addCommitableForm(serviceForm.getMasterForm());

		return serviceForm.getControl();
	}

	@Override
	public void close() {
		// The form exists only once createForm has run, so close can be reached without one, and
		// the listeners added in createForm are removed only when it exists.
		if (serviceForm != null) {
			serviceForm.removeListeners();
		}
		super.close();
	}

	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		return null;
	}

	/**
	 * Looks up the email service loader in the application context.
	 * 
	 * @return EmailServiceLoader
	 */
	@Override
	protected AbstractModelLoader<EmailService> createLoader() {

		return (EmailServiceLoader) getApplicationContext().getBean("emailLoader");
	}

	@Override
	protected EmailService getModelObject() {
		return emailService;
	}

	public void refreshList() {
		// Callable only after createForm, because serviceForm stays null until then.
		serviceForm.getMasterForm().getMasterTable().repaint();
	}

}
