package com.welvotor.phoenix.views;

import javax.swing.JComponent;

import org.springframework.richclient.application.support.AbstractView;

/**
 * An empty view placeholder for the initial window open
 * 
 *
 */
@SuppressWarnings("serial")
public class EmptyView extends AbstractView {

	public EmptyView() {
	}
	public String getDisplayName() {
		// A single space rather than an empty string, so the title is not blank.
		return " ";
	}

	protected JComponent createControl() {
		return getComponentFactory().createPanel();
	}
}
