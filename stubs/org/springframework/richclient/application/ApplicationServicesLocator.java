// Stand-in for Spring Rich Client: ApplicationServicesLocator, hands out the application's services by type
// from the Spring application context (beans of the asked type), or a default implementation.
package org.springframework.richclient.application;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.MessageSource;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.richclient.application.config.ApplicationObjectConfigurer;
import org.springframework.richclient.application.config.DefaultApplicationObjectConfigurer;
import org.springframework.richclient.command.config.CommandConfigurer;
import org.springframework.richclient.command.config.DefaultCommandConfigurer;

/**
 * Declare it in the context as bean "applicationServices" (optional: the launcher makes one over the context
 * otherwise). Property "services": a map from service type to the object serving it, for explicit choices.
 */
public class ApplicationServicesLocator implements ApplicationContextAware {

	private static ApplicationServicesLocator instance;

	/** Default implementations of the services that no bean of the context serves, by service type name. */
	private static final String[][] DEFAULTS = {
			{ "org.springframework.richclient.form.binding.BindingFactoryProvider",
					"org.springframework.richclient.form.binding.swing.SwingBindingFactoryProvider" },
			{ "org.springframework.richclient.form.binding.BindingFactory",
					"org.springframework.richclient.form.binding.swing.SwingBindingFactory" },
			{ "org.springframework.rules.RulesSource", "org.springframework.rules.support.DefaultRulesSource" },
			{ "org.springframework.rules.reporting.MessageTranslatorFactory",
					"org.springframework.rules.reporting.DefaultMessageTranslatorFactory" },
			{ "org.springframework.richclient.image.ImageSource", "org.springframework.richclient.image.DefaultImageSource" },
			{ "org.springframework.binding.form.FieldFaceSource",
					"org.springframework.binding.form.support.MessageSourceFieldFaceSource" } };

	private ApplicationContext applicationContext;

	private final Map<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

	public ApplicationServicesLocator() {
	}

	public ApplicationServicesLocator(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	/** The locator in use: the one last loaded, or one without a context (defaults only). */
	public static synchronized ApplicationServicesLocator services() {
		if (instance == null) {
			instance = new ApplicationServicesLocator();
		}
		return instance;
	}

	public static synchronized void load(ApplicationServicesLocator locator) {
		instance = locator;
	}

	public static synchronized boolean isLoaded() {
		return instance != null;
	}

	/** A locator declared in the context becomes the one in use as soon as the context creates it. */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
		load(this);
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public void setServices(Map<Class<?>, Object> services) {
		this.services.putAll(services);
	}

	@SuppressWarnings("unchecked")
	public <T> T getService(Class<T> serviceType) {
		Object service = services.get(serviceType);
		if (service == null) {
			service = findInContext(serviceType);
			if (service == null) {
				service = createDefault(serviceType);
			}
			if (service == null) {
				throw new IllegalStateException("No service of type " + serviceType.getName());
			}
			services.put(serviceType, service);
		}
		return (T) service;
	}

	private Object findInContext(Class<?> serviceType) {
		if (applicationContext == null) {
			return null;
		}
		Map<String, ?> beans = applicationContext.getBeansOfType(serviceType, false, true);
		if (beans.isEmpty()) {
			return null;
		}
		String simple = serviceType.getSimpleName();
		Object named = beans.get(Character.toLowerCase(simple.charAt(0)) + simple.substring(1));
		return named != null ? named : beans.values().iterator().next();
	}

	private MessageSource getMessageSource() {
		if (applicationContext != null) {
			return applicationContext;
		}
		StaticMessageSource messages = new StaticMessageSource();
		messages.setUseCodeAsDefaultMessage(true);
		return messages;
	}

	private Object createDefault(Class<?> serviceType) {
		if (serviceType == MessageSource.class) {
			return getMessageSource();
		}
		if (serviceType == MessageSourceAccessor.class) {
			return new MessageSourceAccessor(getMessageSource()) {
				// the locale in use is the one the program sets as default when the language changes
				@Override
				protected Locale getDefaultLocale() {
					return Locale.getDefault();
				}
			};
		}
		if (serviceType == ApplicationObjectConfigurer.class) {
			return new DefaultApplicationObjectConfigurer();
		}
		if (serviceType == CommandConfigurer.class) {
			return new DefaultCommandConfigurer();
		}
		String name = serviceType.getName();
		for (String[] entry : DEFAULTS) {
			if (entry[0].equals(name)) {
				return instantiate(entry[1]);
			}
		}
		// by convention the default implementation of an interface is Default<Name> in its package
		String pkg = serviceType.getPackage().getName();
		Object service = instantiate(pkg + ".Default" + serviceType.getSimpleName());
		if (service == null) {
			service = instantiate(pkg + ".support.Default" + serviceType.getSimpleName());
		}
		if (service == null && !serviceType.isInterface()
				&& !java.lang.reflect.Modifier.isAbstract(serviceType.getModifiers())) {
			service = BeanUtils.instantiateClass(serviceType);
		}
		return service;
	}

	private Object instantiate(String className) {
		try {
			Class<?> type = Class.forName(className, true, ApplicationServicesLocator.class.getClassLoader());
			return BeanUtils.instantiateClass(type);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
