// Stand-in for Spring Rich Client: ApplicationPage, the part of a window that shows page components (views).
package org.springframework.richclient.application;

import javax.swing.JComponent;

public interface ApplicationPage {

	String getId();

	ApplicationWindow getWindow();

	JComponent getControl();

	PageComponent getActiveComponent();

	void setActiveComponent(PageComponent component);

	void showView(String viewDescriptorId);

	void showView(ViewDescriptor viewDescriptor);

	void addPageComponentListener(PageComponentListener listener);

	void removePageComponentListener(PageComponentListener listener);

	boolean close(PageComponent component);

	boolean close();
}
