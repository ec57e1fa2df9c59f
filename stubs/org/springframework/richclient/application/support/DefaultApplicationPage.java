// Stand-in for Spring Rich Client: DefaultApplicationPage, a page that shows one view at a time in the pane that
// the pane factory makes for it; showing another view closes the current one (unless it refuses).
package org.springframework.richclient.application.support;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationPage;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.application.PageComponentListener;
import org.springframework.richclient.application.PageComponentPane;
import org.springframework.richclient.application.PageComponentPaneFactory;
import org.springframework.richclient.application.PageDescriptor;
import org.springframework.richclient.application.ViewDescriptor;

/**
 * Shows one view at a time: showing a view first closes the current one and stops if that view
 * refuses, while a view with the current id is left as it is; the first call to getControl builds
 * the panel and has the descriptor lay out the initial views.
 */
public class DefaultApplicationPage implements ApplicationPage {

	private final List<PageComponentListener> listeners = new ArrayList<PageComponentListener>();

	private ApplicationWindow window;

	private PageDescriptor descriptor;

	private JComponent control;

	private JPanel contentPanel;

	private PageComponent activeComponent;

	private PageComponentPane activePane;

	public void setApplicationWindow(ApplicationWindow window) {
		this.window = window;
	}

	public ApplicationWindow getWindow() {
		return window;
	}

	public void setDescriptor(PageDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public PageDescriptor getDescriptor() {
		return descriptor;
	}

	public String getId() {
		return descriptor.getId();
	}

	/** The page's control; made on first call, when the descriptor lays out the first views. */
	public JComponent getControl() {
		if (control == null) {
			control = createControl();
			descriptor.buildInitialLayout(this);
		}
		return control;
	}

	protected JComponent createControl() {
		contentPanel = new JPanel(new BorderLayout());
		return contentPanel;
	}

	public PageComponent getActiveComponent() {
		return activeComponent;
	}

	public void setActiveComponent(PageComponent component) {
		if (component == activeComponent) {
			return;
		}
		PageComponent old = activeComponent;
		activeComponent = component;
		if (old != null) {
			old.componentFocusLost();
			for (PageComponentListener listener : copyOfListeners()) {
				listener.componentFocusLost(old);
			}
		}
		if (component != null) {
			component.componentFocusGained();
			for (PageComponentListener listener : copyOfListeners()) {
				listener.componentFocusGained(component);
			}
		}
	}

	public void showView(String viewDescriptorId) {
		Object descriptorBean = Application.instance().getApplicationContext().getBean(viewDescriptorId);
		showView((ViewDescriptor) descriptorBean);
	}

	public void showView(ViewDescriptor viewDescriptor) {
		if (activeComponent != null && viewDescriptor.getId().equals(activeComponent.getId())) {
			return;
		}
		if (activeComponent != null && !close(activeComponent)) {
			return;
		}
		PageComponent component = viewDescriptor.createPageComponent();
		component.setContext(this);
		PageComponentPane pane = ApplicationServicesLocator.services().getService(PageComponentPaneFactory.class)
				.createPageComponentPane(component);
		component.addPropertyChangeListener(pane);
		// Builds the panel and the initial layout, if not yet done, before the new view's pane is
		// put in.
		getControl();
		contentPanel.removeAll();
		contentPanel.add(pane.getControl(), BorderLayout.CENTER);
		contentPanel.revalidate();
		contentPanel.repaint();
		activePane = pane;
		component.componentOpened();
		for (PageComponentListener listener : copyOfListeners()) {
			listener.componentOpened(component);
		}
		setActiveComponent(component);
	}

	public void addPageComponentListener(PageComponentListener listener) {
		listeners.add(listener);
	}

	public void removePageComponentListener(PageComponentListener listener) {
		listeners.remove(listener);
	}

	private List<PageComponentListener> copyOfListeners() {
		return new ArrayList<PageComponentListener>(listeners);
	}

	/** Closes the component unless it refuses; it leaves the page. */
	public boolean close(PageComponent component) {
		if (!component.canClose()) {
			return false;
		}
		if (component == activeComponent) {
			setActiveComponent(null);
			if (activePane != null) {
				component.removePropertyChangeListener(activePane);
				contentPanel.remove(activePane.getControl());
				contentPanel.revalidate();
				contentPanel.repaint();
				activePane = null;
			}
		}
		component.close();
		component.componentClosed();
		for (PageComponentListener listener : copyOfListeners()) {
			listener.componentClosed(component);
		}
		return true;
	}

	/** Closes the page's view; false when it refuses. */
	public boolean close() {
		return activeComponent == null || close(activeComponent);
	}
}
