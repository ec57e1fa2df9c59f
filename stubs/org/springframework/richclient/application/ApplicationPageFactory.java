// Stand-in for Spring Rich Client: ApplicationPageFactory, makes the pages that a window shows.
package org.springframework.richclient.application;

public interface ApplicationPageFactory {

	ApplicationPage createApplicationPage(ApplicationWindow window, PageDescriptor descriptor);
}
