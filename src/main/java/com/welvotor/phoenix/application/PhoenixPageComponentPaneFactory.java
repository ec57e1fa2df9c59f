/*
 * Supplies the page layer with panes: each call wraps the given component in a new
 * PhoenixPageComponenetPane.
 */
package com.welvotor.phoenix.application;

import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.application.PageComponentPane;
import org.springframework.richclient.application.PageComponentPaneFactory;

public class PhoenixPageComponentPaneFactory implements
		PageComponentPaneFactory {

	public PageComponentPane createPageComponentPane(PageComponent component) {
		return new PhoenixPageComponenetPane(component);
	}	
}
