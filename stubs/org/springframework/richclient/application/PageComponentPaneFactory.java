// Stand-in for Spring Rich Client: PageComponentPaneFactory, makes the pane around each page component.
package org.springframework.richclient.application;

public interface PageComponentPaneFactory {

	PageComponentPane createPageComponentPane(PageComponent component);
}
