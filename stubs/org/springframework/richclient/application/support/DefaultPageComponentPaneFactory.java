// Stand-in for Spring Rich Client: the default PageComponentPaneFactory: a pane that shows the component's control
// as it is.
package org.springframework.richclient.application.support;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.application.PageComponentPane;
import org.springframework.richclient.application.PageComponentPaneFactory;

public class DefaultPageComponentPaneFactory implements PageComponentPaneFactory {

	public PageComponentPane createPageComponentPane(final PageComponent component) {
		return new PageComponentPane() {
			private JPanel control;

			public PageComponent getPageComponent() {
				return component;
			}

			public JComponent getControl() {
				if (control == null) {
					control = new JPanel(new BorderLayout());
					control.setOpaque(false);
					control.add(component.getControl(), BorderLayout.CENTER);
				}
				return control;
			}

			public void propertyChange(PropertyChangeEvent evt) {
				if (control != null) {
					control.revalidate();
					control.repaint();
				}
			}
		};
	}
}
