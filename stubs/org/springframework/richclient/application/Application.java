// Stand-in for Spring Rich Client: Application, the single running application (context, lifecycle advisor,
// windows).
package org.springframework.richclient.application;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.richclient.application.config.DefaultApplicationLifecycleAdvisor;

/**
 * Declared in the context as bean "application" with property "lifecycleAdvisor"; created by the launcher
 * when the context has none. The instance becomes the sole one when it is created.
 */
public class Application implements ApplicationContextAware {

	private static Application soleInstance;

	private DefaultApplicationLifecycleAdvisor lifecycleAdvisor;

	private ApplicationContext applicationContext;

	private final WindowManager windowManager = new WindowManager();

	public Application() {
		load(this);
	}

	public Application(DefaultApplicationLifecycleAdvisor lifecycleAdvisor) {
		this();
		setLifecycleAdvisor(lifecycleAdvisor);
	}

	public static synchronized Application instance() {
		if (soleInstance == null) {
			throw new IllegalStateException("The application is not loaded yet");
		}
		return soleInstance;
	}

	public static synchronized boolean isLoaded() {
		return soleInstance != null;
	}

	public static synchronized void load(Application application) {
		soleInstance = application;
	}

	public void setLifecycleAdvisor(DefaultApplicationLifecycleAdvisor lifecycleAdvisor) {
		this.lifecycleAdvisor = lifecycleAdvisor;
		if (lifecycleAdvisor != null) {
			lifecycleAdvisor.setApplication(this);
		}
	}

	public DefaultApplicationLifecycleAdvisor getLifecycleAdvisor() {
		return lifecycleAdvisor;
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public WindowManager getWindowManager() {
		return windowManager;
	}

	public ApplicationWindow getActiveWindow() {
		return windowManager.getActiveWindow();
	}

	/** Creates a window through the advisor's window factory and opens it on the given page. */
	public void openWindow(String pageDescriptorId) {
		ApplicationWindow window = lifecycleAdvisor.createApplicationWindow();
		windowManager.add(window);
		window.showPage(pageDescriptorId);
	}

	/** Registers the exception handler, opens the starting window, then runs the advisor's post-startup hook. */
	public void start() {
		lifecycleAdvisor.registerExceptionHandler();
		lifecycleAdvisor.onPreStartup();
		openWindow(lifecycleAdvisor.getStartingPageId());
		lifecycleAdvisor.onPostStartup();
	}

	public boolean close() {
		return close(false, 0);
	}

	/**
	 * Closes every window (a window may refuse unless forced), then ends the program with the exit code.
	 */
	public boolean close(boolean force, int exitCode) {
		if (lifecycleAdvisor != null) {
			lifecycleAdvisor.onShutdown();
		}
		if (windowManager.close() || force) {
			System.exit(exitCode);
			return true;
		}
		return false;
	}
}
