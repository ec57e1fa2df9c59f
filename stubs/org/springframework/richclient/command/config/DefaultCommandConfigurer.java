// Stand-in for Spring Rich Client: the default CommandConfigurer; reads "<id>.label" (encoded label, see
// AbstractCommand.setLabel), "<id>.caption" and "<id>.icon" (a class-path image) from the messages.
package org.springframework.richclient.command.config;

import java.net.URL;
import java.util.Locale;

import javax.swing.ImageIcon;

import org.springframework.context.MessageSource;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.command.AbstractCommand;

public class DefaultCommandConfigurer implements CommandConfigurer {

	public AbstractCommand configure(AbstractCommand command) {
		String id = command.getId();
		if (id == null) {
			return command;
		}
		MessageSource messages = ApplicationServicesLocator.services().getService(MessageSource.class);
		Locale locale = Locale.getDefault();
		String label = messages.getMessage(id + ".label", null, null, locale);
		if (label != null) {
			command.setLabel(label);
		}
		String caption = messages.getMessage(id + ".caption", null, null, locale);
		if (caption != null) {
			command.setCaption(caption);
		}
		String iconPath = messages.getMessage(id + ".icon", null, null, locale);
		if (iconPath != null) {
			URL url = getClass().getResource(iconPath.startsWith("/") ? iconPath : "/" + iconPath);
			if (url != null) {
				command.setIcon(new ImageIcon(url));
			}
		}
		return command;
	}
}
