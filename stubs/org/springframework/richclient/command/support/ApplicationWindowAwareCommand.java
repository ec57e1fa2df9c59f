// Stand-in for Spring Rich Client: ApplicationWindowAwareCommand, an action command that knows its application
// window (the one set on it, else the application's active window).
package org.springframework.richclient.command.support;

import javax.swing.JFrame;

import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.command.ActionCommand;

public abstract class ApplicationWindowAwareCommand extends ActionCommand {

	private ApplicationWindow window;

	protected ApplicationWindowAwareCommand() {
	}

	protected ApplicationWindowAwareCommand(String commandId) {
		super(commandId);
	}

	protected ApplicationWindowAwareCommand(String commandId, String encodedLabel) {
		super(commandId, encodedLabel);
	}

	public void setApplicationWindow(ApplicationWindow window) {
		this.window = window;
	}

	/** The frame of the command's window, as parent of the dialogs it opens. */
	protected JFrame getParentWindowControl() {
		ApplicationWindow applicationWindow = getApplicationWindow();
		return applicationWindow != null ? applicationWindow.getControl() : null;
	}

	protected ApplicationWindow getApplicationWindow() {
		if (window == null && Application.isLoaded()) {
			return Application.instance().getActiveWindow();
		}
		return window;
	}
}
