// Stand-in for Spring Rich Client: ActionCommandInterceptor, runs before (and may veto) and after an action command.
package org.springframework.richclient.command;

public interface ActionCommandInterceptor {

	boolean preExecution(ActionCommand command);

	void postExecution(ActionCommand command);
}
