// Stand-in for Spring Rich Client: DefaultApplicationPageFactory, makes DefaultApplicationPages.
package org.springframework.richclient.application.support;

import org.springframework.richclient.application.ApplicationPage;
import org.springframework.richclient.application.ApplicationPageFactory;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.PageDescriptor;

public class DefaultApplicationPageFactory implements ApplicationPageFactory {

	public ApplicationPage createApplicationPage(ApplicationWindow window, PageDescriptor descriptor) {
		DefaultApplicationPage page = new DefaultApplicationPage();
		page.setApplicationWindow(window);
		page.setDescriptor(descriptor);
		return page;
	}
}
