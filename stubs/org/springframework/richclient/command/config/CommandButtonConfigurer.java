// Stand-in for Spring Rich Client: CommandButtonConfigurer, shows a command's face and state on a button or menu item.
package org.springframework.richclient.command.config;

import javax.swing.AbstractButton;

import org.springframework.richclient.command.AbstractCommand;

public interface CommandButtonConfigurer {

	void configure(AbstractButton button, AbstractCommand command);
}
