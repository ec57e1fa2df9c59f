// Stand-in for Spring Rich Client: DefaultApplicationLifecycleAdvisor, the hooks of the application's lifecycle
// (startup, window creation and opening, closing, shutdown) and what a window is made of: its commands (from the
// application context, or from a commands context of its own), menu bar, tool bar and status bar.
package org.springframework.richclient.application.config;

import java.util.Locale;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.ApplicationWindowFactory;
import org.springframework.richclient.application.statusbar.StatusBar;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandGroup;
import org.springframework.richclient.command.CommandGroupFactoryBean;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.command.support.ApplicationWindowAwareCommand;

/**
 * Properties: "startingPageId" (the page or view bean that the first window shows), "statusBar",
 * "windowCommandBarDefinitions" (optional class-path location of a context that holds the window's commands,
 * made for each window as a child of the application context; without it the commands are the application
 * context's beans), "windowCommandManagerBeanName" (default "windowCommandManager"), "menubarBeanName" (default
 * "menuBar"), "toolbarBeanName" (default "toolBar"), "registerableExceptionHandler" (handles every thread's uncaught exceptions). The window title is the message "applicationDescriptor.title".
 */
public class DefaultApplicationLifecycleAdvisor {

	private Application application;

	private String startingPageId;

	private StatusBar statusBar;

	private String windowCommandBarDefinitions;

	private String windowCommandManagerBeanName = "windowCommandManager";

	private String menubarBeanName = "menuBar";

	private String toolbarBeanName = "toolBar";

	private ApplicationContext commandsContext;

	private Thread.UncaughtExceptionHandler registerableExceptionHandler;

	public void setApplication(Application application) {
		this.application = application;
	}

	protected Application getApplication() {
		return application;
	}

	public void setStartingPageId(String startingPageId) {
		this.startingPageId = startingPageId;
	}

	public String getStartingPageId() {
		return startingPageId;
	}

	public void setStatusBar(StatusBar statusBar) {
		this.statusBar = statusBar;
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	public void setRegisterableExceptionHandler(Thread.UncaughtExceptionHandler registerableExceptionHandler) {
		this.registerableExceptionHandler = registerableExceptionHandler;
	}

	/** Makes the exception handler the handler of every thread's uncaught exceptions. */
	public void registerExceptionHandler() {
		if (registerableExceptionHandler != null) {
			Thread.setDefaultUncaughtExceptionHandler(registerableExceptionHandler);
		}
	}

	public void setWindowCommandBarDefinitions(String windowCommandBarDefinitions) {
		this.windowCommandBarDefinitions = windowCommandBarDefinitions;
	}

	public void setWindowCommandManagerBeanName(String windowCommandManagerBeanName) {
		this.windowCommandManagerBeanName = windowCommandManagerBeanName;
	}

	public void setMenubarBeanName(String menubarBeanName) {
		this.menubarBeanName = menubarBeanName;
	}

	public void setToolbarBeanName(String toolbarBeanName) {
		this.toolbarBeanName = toolbarBeanName;
	}

	/** The window, from the context's window factory. */
	public ApplicationWindow createApplicationWindow() {
		return ApplicationServicesLocator.services().getService(ApplicationWindowFactory.class)
				.createApplicationWindow();
	}

	/**
	 * The window's command manager. With window command definitions, their context is made now for this window:
	 * its commands know the window and are registered in the manager.
	 */
	public CommandManager createWindowCommandManager(final ApplicationWindow window) {
		ApplicationContext parent = application.getApplicationContext();
		final CommandManager defaultManager = new CommandManager();
		if (windowCommandBarDefinitions != null) {
			ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
					new String[] { windowCommandBarDefinitions }, false, parent);
			context.addBeanFactoryPostProcessor(beanFactory -> beanFactory.addBeanPostProcessor(new BeanPostProcessor() {
				public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
					if (bean instanceof ApplicationWindowAwareCommand) {
						((ApplicationWindowAwareCommand) bean).setApplicationWindow(window);
					}
					if (bean instanceof CommandGroupFactoryBean) {
						((CommandGroupFactoryBean) bean).setCommandRegistry(commandManagerOf(beanFactory, defaultManager));
					}
					return bean;
				}

				public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
					if (bean instanceof AbstractCommand) {
						commandManagerOf(beanFactory, defaultManager).registerCommand((AbstractCommand) bean);
					}
					return bean;
				}
			}));
			context.refresh();
			commandsContext = context;
		} else {
			commandsContext = parent;
		}
		CommandManager manager = commandManagerOf(commandsContext, defaultManager);
		manager.setApplicationContext(commandsContext);
		return manager;
	}

	private CommandManager commandManagerOf(org.springframework.beans.factory.ListableBeanFactory beanFactory,
			CommandManager fallback) {
		if (beanFactory.containsBean(windowCommandManagerBeanName)) {
			return beanFactory.getBean(windowCommandManagerBeanName, CommandManager.class);
		}
		return fallback;
	}

	public CommandGroup getMenuBarCommandGroup() {
		return commandGroup(menubarBeanName);
	}

	public CommandGroup getToolBarCommandGroup() {
		return commandGroup(toolbarBeanName);
	}

	private CommandGroup commandGroup(String beanName) {
		if (commandsContext != null && beanName != null && commandsContext.containsBean(beanName)) {
			return commandsContext.getBean(beanName, CommandGroup.class);
		}
		return null;
	}

	public void onPreStartup() {
	}

	public void onPostStartup() {
	}

	public void onPreWindowOpen(ApplicationWindowConfigurer configurer) {
		configurer.setTitle(application.getApplicationContext().getMessage("applicationDescriptor.title", null, "",
				Locale.getDefault()));
	}

	public void onCommandsCreated(ApplicationWindow window) {
	}

	public void onWindowCreated(ApplicationWindow window) {
	}

	public void onWindowOpened(ApplicationWindow window) {
	}

	/** False keeps the window open. */
	public boolean onPreWindowClose(ApplicationWindow window) {
		return true;
	}

	public void onShutdown() {
	}
}
