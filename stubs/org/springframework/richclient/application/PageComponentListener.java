// Stand-in for Spring Rich Client: PageComponentListener, told when a page opens, focuses or closes a component.
package org.springframework.richclient.application;

public interface PageComponentListener {

	void componentOpened(PageComponent component);

	void componentFocusGained(PageComponent component);

	void componentFocusLost(PageComponent component);

	void componentClosed(PageComponent component);
}
