/*
 * Base view that creates its forms and form model lazily, registers the forms for validation, and
 * commits them when it closes, depending on the communication manager's state. close commits when
 * a system session is open or when the manager is file-based. It then drops the forms and the
 * model, so the next getForms or getFormModel call builds new ones.
 */
package com.welvotor.ui.view.common;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.ui.form.AbstractHorizontalMasterDetailForm;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;

public abstract class PhoenixView extends AbstractValidatedView {

	private CommunicationManager communicationManager;

	private boolean closing = false;

	private boolean committing = true;

	private Form[] forms = null;
	private ValidatingFormModel formModel = null;

	protected abstract Form[] createForms();

	/**
	 * Synchronized so that the event-thread loader and other callers build and register the forms
	 * only once per cache. After close sets forms to null, the next call creates and registers a
	 * new set.
	 */
	protected final synchronized Form[] getForms() {
		if (forms == null) {
			forms = createForms();
			for (Form form : forms) {
				addValidatedForm(form);
			}
		}
		return forms;
	}

	protected abstract ValidatingFormModel createFormModel();

	protected final synchronized ValidatingFormModel getFormModel() {
		if (formModel == null) {
			formModel = createFormModel();
		}
		return formModel;
	}

	@Override
	public final void componentFocusLost() {
		// Guards against re-entry: a focus loss raised while close is still running returns at
		// once. The finally block resets the flag even if close throws.
		if (closing) {
			return;
		}
		closing = true;
		try {
			close();
		} finally {
			closing = false;
		}
	}

	@Override
	public void close() {
		super.close();

		if (getCommunicationManager().isSystem() && getCommunicationManager().isSessionOpened()) {
			commit();
		}
		if (getCommunicationManager().isFile()) {
			commit();
		}

		forms = null;
		formModel = null;
	}

	public final void commit() {
		if (committing) {
			Form[] forms = getForms();
			if (forms != null) {
				for (Form form : forms) {
					form.commit();
				}
			}
		}
	}

	public void setCommitting(boolean committing) {
		this.committing = committing;
	}

	public void rememberSelectedIndices() {
		for (Form form : getForms()) {
			if (form instanceof AbstractHorizontalMasterDetailForm) {
				((AbstractHorizontalMasterDetailForm) form).rememberSelectedIndex();
			}
		}
	}

	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public CommunicationManager getCommunicationManager() {
		return communicationManager;
	}

	public ConfigurationDb getDb() {
		return getDataManager().getDb();
	}

	public DataManager getDataManager() {
		return getCommunicationManager().getDataManager();
	}
}
