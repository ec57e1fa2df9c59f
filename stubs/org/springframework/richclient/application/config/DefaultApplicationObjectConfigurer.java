// Stand-in for Spring Rich Client: the default ApplicationObjectConfigurer; sets the writable properties title,
// displayName, caption and description from "<beanName>.<property>" messages, and an Icon property "icon" from
// the class-path image named by "<beanName>.icon".
package org.springframework.richclient.application.config;

import java.net.URL;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.context.MessageSource;
import org.springframework.richclient.application.ApplicationServicesLocator;

/**
 * Fills the writable title, displayName, caption and description properties from
 * "<beanName>.<property>" messages and loads the icon straight from the class path, where Spring
 * Rich Client's configurer goes through its configurable interfaces and icon source.
 */
public class DefaultApplicationObjectConfigurer implements ApplicationObjectConfigurer {

	private static final String[] TEXT_PROPERTIES = { "title", "displayName", "caption", "description" };

	public Object configure(Object object, String beanName) {
		if (object == null || beanName == null) {
			return object;
		}
		MessageSource messages = ApplicationServicesLocator.services().getService(MessageSource.class);
		Locale locale = Locale.getDefault();
		BeanWrapper wrapper = new BeanWrapperImpl(object);
		for (String property : TEXT_PROPERTIES) {
			if (wrapper.isWritableProperty(property)) {
				String code = beanName + "." + property;
				String text = messages.getMessage(code, null, null, locale);
				if (text != null && !text.equals(code)) {
					wrapper.setPropertyValue(property, text);
				}
			}
		}
		if (wrapper.isWritableProperty("icon") && Icon.class.isAssignableFrom(wrapper.getPropertyType("icon"))) {
			String path = messages.getMessage(beanName + ".icon", null, null, locale);
			if (path != null && !path.equals(beanName + ".icon")) {
				URL url = getClass().getResource(path.startsWith("/") ? path : "/" + path);
				if (url != null) {
					wrapper.setPropertyValue("icon", new ImageIcon(url));
				}
			}
		}
		return object;
	}
}
