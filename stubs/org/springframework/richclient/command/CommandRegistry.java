// Stand-in for Spring Rich Client: CommandRegistry, finds commands by id.
package org.springframework.richclient.command;

public interface CommandRegistry {

	AbstractCommand getCommand(String commandId);

	boolean containsCommand(String commandId);

	void registerCommand(AbstractCommand command);
}
