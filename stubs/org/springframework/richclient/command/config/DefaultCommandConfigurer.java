// Stand-in for Spring Rich Client: the default CommandConfigurer; reads "<id>.label" (encoded label, see
// AbstractCommand.setLabel), "<id>.caption" and "<id>.icon" (a class-path image) from the messages; a command without
// an id is known by its class's name, uncapitalized.
package org.springframework.richclient.command.config;

import java.net.URL;
import java.util.Locale;

import javax.swing.ImageIcon;

import org.springframework.context.MessageSource;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.util.StringUtils;

public class DefaultCommandConfigurer implements CommandConfigurer {

	public AbstractCommand configure(AbstractCommand command) {
		String id = command.getId();
		if (id == null && !command.getClass().getSimpleName().isEmpty()) {
			// a command made in code without an id is known by its class, as a bean of that class would be named
			id = StringUtils.uncapitalize(command.getClass().getSimpleName());
		}
		if (id == null) {
			return command;
		}
		MessageSource messages = ApplicationServicesLocator.services().getService(MessageSource.class);
		Locale locale = Locale.getDefault();
		String label = find(messages, id + ".label", locale);
		if (label != null) {
			command.setLabel(label);
		}
		String caption = find(messages, id + ".caption", locale);
		if (caption != null) {
			command.setCaption(caption);
		}
		String iconPath = find(messages, id + ".icon", locale);
		if (iconPath != null) {
			URL url = getClass().getResource(iconPath.startsWith("/") ? iconPath : "/" + iconPath);
			if (url != null) {
				command.setIcon(new ImageIcon(url));
			}
		}
		return command;
	}

	/** The message of the code; null if there's none (a message source may answer with the code itself). */
	private static String find(MessageSource messages, String code, Locale locale) {
		String text = messages.getMessage(code, null, null, locale);
		return text == null || text.equals(code) ? null : text;
	}
}
