// Stand-in for Spring Rich Client: ApplicationWindowConfigurer, the settings of a window before it opens (title,
// initial size), which the lifecycle advisor sets.
package org.springframework.richclient.application.config;

import java.awt.Dimension;

import org.springframework.richclient.application.ApplicationWindow;

public class ApplicationWindowConfigurer {

	private final ApplicationWindow window;

	private String title = "";

	private Dimension initialSize = new Dimension(800, 600);

	public ApplicationWindowConfigurer(ApplicationWindow window) {
		this.window = window;
	}

	public ApplicationWindow getWindow() {
		return window;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Dimension getInitialSize() {
		return initialSize;
	}

	public void setInitialSize(Dimension initialSize) {
		this.initialSize = initialSize;
	}
}
