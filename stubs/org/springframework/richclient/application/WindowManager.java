// Stand-in for Spring Rich Client: WindowManager, the application's open windows; observers hear of each
// window added or removed.
package org.springframework.richclient.application;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class WindowManager extends Observable {

	private final List<ApplicationWindow> windows = new ArrayList<ApplicationWindow>();

	private ApplicationWindow activeWindow;

	public void add(ApplicationWindow window) {
		if (!windows.contains(window)) {
			windows.add(window);
			window.setWindowManager(this);
			setActiveWindow(window);
			setChanged();
			notifyObservers(window);
		}
	}

	public void remove(ApplicationWindow window) {
		if (windows.remove(window)) {
			if (activeWindow == window) {
				activeWindow = windows.isEmpty() ? null : windows.get(windows.size() - 1);
			}
			setChanged();
			notifyObservers(window);
		}
	}

	public ApplicationWindow getActiveWindow() {
		return activeWindow;
	}

	public void setActiveWindow(ApplicationWindow window) {
		this.activeWindow = window;
	}

	public ApplicationWindow[] getWindows() {
		return windows.toArray(new ApplicationWindow[windows.size()]);
	}

	public int size() {
		return windows.size();
	}

	/** Closes the windows; false as soon as one refuses. */
	public boolean close() {
		for (ApplicationWindow window : getWindows()) {
			if (!window.close()) {
				return false;
			}
		}
		return true;
	}
}
