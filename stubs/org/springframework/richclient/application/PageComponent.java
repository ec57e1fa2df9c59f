// Stand-in for Spring Rich Client: PageComponent, a component (view) shown in an application page.
package org.springframework.richclient.application;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface PageComponent {

	String getId();

	String getDisplayName();

	String getCaption();

	Icon getIcon();

	JComponent getControl();

	/** Called by the page when it takes the component in. */
	void setContext(ApplicationPage page);

	ApplicationPage getPage();

	boolean canClose();

	/** Called by the page when it lets the component go. */
	void close();

	void componentOpened();

	void componentClosed();

	void componentFocusGained();

	void componentFocusLost();

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);
}
