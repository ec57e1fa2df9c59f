// Stand-in for Spring Rich Client: ApplicationWindowFactory, makes the application's windows.
package org.springframework.richclient.application;

public interface ApplicationWindowFactory {

	ApplicationWindow createApplicationWindow();
}
