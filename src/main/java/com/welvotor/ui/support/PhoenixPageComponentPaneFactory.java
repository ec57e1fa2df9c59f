/*
 * Supplies panes for page components by creating a PhoenixPageComponenetPane around each component
 * it is given.
 */
package com.welvotor.ui.support;

import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.application.PageComponentPane;
import org.springframework.richclient.application.PageComponentPaneFactory;

public class PhoenixPageComponentPaneFactory implements
		PageComponentPaneFactory {

	/** (non-Javadoc)
	 * @see org.springframework.richclient.application.PageComponentPaneFactory#createPageComponentPane(org.springframework.richclient.application.PageComponent)
	 */
	public PageComponentPane createPageComponentPane(PageComponent component) {
		// A new pane on every call; nothing is cached.
		return new PhoenixPageComponenetPane(component);
	}

}
