// Stand-in for Spring Rich Client: CommandManager, a window's commands: finds them by id (registered ones, then
// command beans of the application context, given their faces from the messages as menu commands are, unless they
// have one), configures their faces, and shares interceptors among them.
package org.springframework.richclient.command;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.command.config.CommandConfigurer;

public class CommandManager implements CommandRegistry, CommandConfigurer, ApplicationContextAware {

	private final Map<String, AbstractCommand> commands = new LinkedHashMap<String, AbstractCommand>();

	private final Map<String, List<ActionCommandInterceptor>> interceptors = new LinkedHashMap<String, List<ActionCommandInterceptor>>();

	private ApplicationContext applicationContext;

	private CommandConfigurer commandConfigurer;

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void setCommandConfigurer(CommandConfigurer commandConfigurer) {
		this.commandConfigurer = commandConfigurer;
	}

	public CommandConfigurer getCommandConfigurer() {
		if (commandConfigurer == null) {
			commandConfigurer = ApplicationServicesLocator.services().getService(CommandConfigurer.class);
		}
		return commandConfigurer;
	}

	public AbstractCommand getCommand(String commandId) {
		AbstractCommand command = commands.get(commandId);
		if (command == null && applicationContext != null && applicationContext.containsBean(commandId)) {
			Object bean = applicationContext.getBean(commandId);
			if (bean instanceof AbstractCommand) {
				command = (AbstractCommand) bean;
				if (command.getText() == null && command.getIcon() == null) {
					configure(command);
				}
				registerCommand(command);
			}
		}
		return command;
	}

	public boolean containsCommand(String commandId) {
		return getCommand(commandId) != null;
	}

	public void registerCommand(AbstractCommand command) {
		commands.put(command.getId(), command);
		List<ActionCommandInterceptor> list = interceptors.get(command.getId());
		if (list != null && command instanceof ActionCommand) {
			for (ActionCommandInterceptor interceptor : list) {
				((ActionCommand) command).addCommandInterceptor(interceptor);
			}
		}
	}

	public AbstractCommand configure(AbstractCommand command) {
		return getCommandConfigurer().configure(command);
	}

	/** Adds the interceptor to the command with the id, now or when it is registered. */
	public void addCommandInterceptor(String commandId, ActionCommandInterceptor interceptor) {
		List<ActionCommandInterceptor> list = interceptors.get(commandId);
		if (list == null) {
			list = new ArrayList<ActionCommandInterceptor>();
			interceptors.put(commandId, list);
		}
		list.add(interceptor);
		AbstractCommand command = getCommand(commandId);
		if (command instanceof ActionCommand) {
			((ActionCommand) command).addCommandInterceptor(interceptor);
		}
	}

	public void removeCommandInterceptor(String commandId, ActionCommandInterceptor interceptor) {
		List<ActionCommandInterceptor> list = interceptors.get(commandId);
		if (list != null) {
			list.remove(interceptor);
		}
		AbstractCommand command = commands.get(commandId);
		if (command instanceof ActionCommand) {
			((ActionCommand) command).removeCommandInterceptor(interceptor);
		}
	}
}
