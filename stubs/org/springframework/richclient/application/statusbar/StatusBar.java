// Stand-in for Spring Rich Client: StatusBar, the bar at the bottom of the application window that shows messages.
package org.springframework.richclient.application.statusbar;

import javax.swing.JComponent;

import org.springframework.richclient.core.Message;
import org.springframework.richclient.progress.ProgressMonitor;

public interface StatusBar {

	JComponent getControl();

	void setMessage(String message);

	void setMessage(Message message);

	void setErrorMessage(String message);

	void setErrorMessage(Message message);

	void clear();

	ProgressMonitor getProgressMonitor();

	void setCancelEnabled(boolean enabled);

	void setVisible(boolean visible);
}
