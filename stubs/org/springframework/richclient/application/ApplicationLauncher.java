// Stand-in for Spring Rich Client: ApplicationLauncher, loads the application context from class-path locations,
// takes the application and its services from it and starts the application (its first window) on the Swing
// event thread.
package org.springframework.richclient.application;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.richclient.application.config.DefaultApplicationLifecycleAdvisor;

/**
 * The context holds: bean "application" (Application, property "lifecycleAdvisor"; else bean "lifecycleAdvisor"
 * is taken and an Application made for it), optionally bean "applicationServices" (ApplicationServicesLocator),
 * and the services looked up by type (window, page and pane factories, message source, ...). Declare
 * "applicationServices" and "application" first, as beans made before them may already ask for services.
 */
public class ApplicationLauncher {

	public static final String APPLICATION_BEAN_ID = "application";

	public static final String LIFECYCLE_ADVISOR_BEAN_ID = "lifecycleAdvisor";

	public static final String APPLICATION_SERVICES_BEAN_ID = "applicationServices";

	private final ClassPathXmlApplicationContext applicationContext;

	public ApplicationLauncher(String[] contextLocations) {
		applicationContext = new ClassPathXmlApplicationContext(contextLocations, false);
		// the services are served from this context while it is made, unless it declares its own locator
		ApplicationServicesLocator.load(new ApplicationServicesLocator(applicationContext));
		applicationContext.refresh();
		if (applicationContext.containsBean(APPLICATION_SERVICES_BEAN_ID)) {
			ApplicationServicesLocator.load(
					applicationContext.getBean(APPLICATION_SERVICES_BEAN_ID, ApplicationServicesLocator.class));
		}
		final Application application;
		if (applicationContext.containsBean(APPLICATION_BEAN_ID)) {
			application = applicationContext.getBean(APPLICATION_BEAN_ID, Application.class);
		} else {
			application = new Application(applicationContext.getBean(LIFECYCLE_ADVISOR_BEAN_ID,
					DefaultApplicationLifecycleAdvisor.class));
		}
		Application.load(application);
		application.setApplicationContext(applicationContext);
		try {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					application.start();
				}
			});
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new IllegalStateException("The application failed to start", cause);
		}
	}

	public ClassPathXmlApplicationContext getApplicationContext() {
		return applicationContext;
	}
}
