// Stand-in for Spring Rich Client: the default ApplicationWindowFactory, makes DefaultApplicationWindows.
package org.springframework.richclient.application.support;

import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.ApplicationWindowFactory;

public class DefaultApplicationWindowFactory implements ApplicationWindowFactory {

	public ApplicationWindow createApplicationWindow() {
		return new DefaultApplicationWindow();
	}
}
