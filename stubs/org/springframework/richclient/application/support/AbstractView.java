// Stand-in for Spring Rich Client: AbstractView, a page component made from a view descriptor; subclasses build its
// control (createControl) and hear when it is opened, focused and closed.
package org.springframework.richclient.application.support;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationPage;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.application.PageComponentDescriptor;
import org.springframework.richclient.factory.ComponentFactory;

/**
 * Takes a view's id, names and icon from its descriptor (null without one), builds its control
 * once on first request, and leaves the open, focus and close hooks empty for subclasses.
 */
public abstract class AbstractView implements PageComponent {

    protected final Log logger = LogFactory.getLog(getClass());

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private PageComponentDescriptor descriptor;

	private ApplicationPage page;

	private JComponent control;

	public void setDescriptor(PageComponentDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public PageComponentDescriptor getDescriptor() {
		return descriptor;
	}

	public String getId() {
		return descriptor != null ? descriptor.getId() : null;
	}

	public String getDisplayName() {
		return descriptor != null ? descriptor.getDisplayName() : null;
	}

	public String getCaption() {
		return descriptor != null ? descriptor.getCaption() : null;
	}

	public Icon getIcon() {
		return descriptor != null ? descriptor.getIcon() : null;
	}

	public void setContext(ApplicationPage page) {
		this.page = page;
	}

	public ApplicationPage getPage() {
		return page;
	}

	/** The window of the view's page, or the application's active window before the view is in a page. */
	protected ApplicationWindow getActiveWindow() {
		if (page != null && page.getWindow() != null) {
			return page.getWindow();
		}
		return Application.instance().getActiveWindow();
	}

	public JComponent getControl() {
		if (control == null) {
			control = createControl();
		}
		return control;
	}

	protected abstract JComponent createControl();

	public boolean canClose() {
		return true;
	}

	public void close() {
	}

	public void componentOpened() {
	}

	public void componentClosed() {
	}

	public void componentFocusGained() {
	}

	public void componentFocusLost() {
	}

	protected ComponentFactory getComponentFactory() {
		return ApplicationServicesLocator.services().getService(ComponentFactory.class);
	}

	protected String getMessage(String code) {
		return ApplicationServicesLocator.services().getService(MessageSourceAccessor.class).getMessage(code);
	}

	protected String getMessage(String code, Object[] args) {
		return ApplicationServicesLocator.services().getService(MessageSourceAccessor.class).getMessage(code, args);
	}

	protected ApplicationContext getApplicationContext() {
		return Application.instance().getApplicationContext();
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
}
