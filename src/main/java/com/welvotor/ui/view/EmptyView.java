/*
 * View with a single-space title and an empty panel from the component factory as content.
 */
package com.welvotor.ui.view;

import javax.swing.JComponent;

import org.springframework.richclient.application.support.AbstractView;

public class EmptyView extends AbstractView {

	@Override
	public String getDisplayName() {
		return " ";
	}

	@Override
	protected JComponent createControl() {
		return getComponentFactory().createPanel();
	}

}
