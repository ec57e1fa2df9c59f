// Stand-in for Spring Rich Client: CommandConfigurer, gives a command its face (label, caption, icon) from the
// application's messages.
package org.springframework.richclient.command.config;

import org.springframework.richclient.command.AbstractCommand;

public interface CommandConfigurer {

	AbstractCommand configure(AbstractCommand command);
}
