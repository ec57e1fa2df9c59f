// Stand-in for Spring Rich Client: PageComponentPane, the frame around a page component in a page; it hears
// the component's property changes.
package org.springframework.richclient.application;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public interface PageComponentPane extends PropertyChangeListener {

	PageComponent getPageComponent();

	JComponent getControl();
}
