// Stand-in for Spring Rich Client: AbstractWizardPage, a wizard page that builds its control (createControl); it is
// complete while enabled (a guard, e.g. its form's errors, enables it) and shows the messages it is given.
package org.springframework.richclient.wizard;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.core.Guarded;
import org.springframework.richclient.core.Message;
import org.springframework.richclient.dialog.Messagable;
import org.springframework.richclient.factory.ComponentFactory;

public abstract class AbstractWizardPage implements WizardPage, Guarded, Messagable {

	public static final String PAGE_COMPLETE_PROPERTY = "pageComplete";

	public static final String MESSAGE_PROPERTY = "message";

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private final String pageId;

	private Wizard wizard;

	private WizardPage previousPage;

	private JComponent control;

	private boolean pageComplete = true;

	private Message message;

	private String title;

	private String description;

	protected AbstractWizardPage(String pageId) {
		this.pageId = pageId;
	}

	/** With auto-configure, the page takes its title and description from "<pageId>.title" and "<pageId>.description". */
	protected AbstractWizardPage(String pageId, boolean autoConfigure) {
		this(pageId);
		if (autoConfigure) {
			MessageSourceAccessor messages = getMessages();
			title = messages.getMessage(pageId + ".title", (String) null);
			description = messages.getMessage(pageId + ".description", (String) null);
			// a message source may answer with the code where no message stands
			title = (pageId + ".title").equals(title) ? null : title;
			description = (pageId + ".description").equals(description) ? null : description;
		}
	}

	public String getId() {
		return pageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Wizard getWizard() {
		return wizard;
	}

	public void setWizard(Wizard wizard) {
		this.wizard = wizard;
	}

	public WizardPage getNextPage() {
		return wizard == null ? null : wizard.getNextPage(this);
	}

	public WizardPage getPreviousPage() {
		if (previousPage != null) {
			return previousPage;
		}
		return wizard == null ? null : wizard.getPreviousPage(this);
	}

	public void setPreviousPage(WizardPage page) {
		this.previousPage = page;
	}

	public boolean canFlipToNextPage() {
		return isPageComplete() && getNextPage() != null;
	}

	public boolean isPageComplete() {
		return pageComplete;
	}

	public void setPageComplete(boolean pageComplete) {
		boolean old = this.pageComplete;
		this.pageComplete = pageComplete;
		changeSupport.firePropertyChange(PAGE_COMPLETE_PROPERTY, old, pageComplete);
	}

	public boolean isEnabled() {
		return isPageComplete();
	}

	public void setEnabled(boolean enabled) {
		setPageComplete(enabled);
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		Message old = this.message;
		this.message = message;
		changeSupport.firePropertyChange(MESSAGE_PROPERTY, old, message);
	}

	public JComponent getControl() {
		if (control == null) {
			control = createControl();
		}
		return control;
	}

	protected abstract JComponent createControl();

	public void onAboutToShow() {
	}

	protected ComponentFactory getComponentFactory() {
		return ApplicationServicesLocator.services().getService(ComponentFactory.class);
	}

	protected String getMessage(String code) {
		return getMessages().getMessage(code);
	}

	protected String getMessage(String code, Object[] args) {
		return getMessages().getMessage(code, args);
	}

	protected MessageSourceAccessor getMessages() {
		return ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}
}
