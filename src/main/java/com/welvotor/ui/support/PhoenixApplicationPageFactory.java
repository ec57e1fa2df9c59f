/*
 * Page factory that creates a PhoenixApplicationPage for every request, so each page gets the
 * non-opaque control, and sets its window and descriptor before returning it.
 */
package com.welvotor.ui.support;

import org.springframework.richclient.application.ApplicationPage;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.PageDescriptor;
import org.springframework.richclient.application.support.DefaultApplicationPageFactory;

public class PhoenixApplicationPageFactory extends DefaultApplicationPageFactory {
	public ApplicationPage createApplicationPage(ApplicationWindow window, PageDescriptor descriptor) {
		PhoenixApplicationPage page = new PhoenixApplicationPage();
		page.setApplicationWindow(window);
		page.setDescriptor(descriptor);
		return page;
	}
}
