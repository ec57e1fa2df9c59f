// Stand-in for Spring Rich Client: PageListener, told when a window opens or closes a page.
package org.springframework.richclient.application;

public interface PageListener {

	void pageOpened(ApplicationPage page);

	void pageClosed(ApplicationPage page);
}
