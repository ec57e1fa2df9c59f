// Stand-in for Spring Rich Client: CommandGroupFactoryBean, builds a command group from its members (commands,
// components, command ids looked up in the registry, and the words "separator" and "glue").
package org.springframework.richclient.command;

import java.awt.Component;

import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.richclient.command.config.CommandConfigurer;

public class CommandGroupFactoryBean implements FactoryBean<CommandGroup>, BeanNameAware {

	public static final String SEPARATOR_MEMBER_CODE = "separator";

	public static final String GLUE_MEMBER_CODE = "glue";

	private String beanName;

	private Object[] members = new Object[0];

	private CommandRegistry commandRegistry;

	private CommandConfigurer commandConfigurer;

	private String securityControllerId;

	private boolean exclusive;

	private boolean allowsEmptySelection = true;

	private CommandGroup commandGroup;

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	protected String getBeanName() {
		return beanName;
	}

	public void setMembers(Object[] members) {
		this.members = members;
	}

	protected Object[] getMembers() {
		return members;
	}

	public void setCommandRegistry(CommandRegistry commandRegistry) {
		this.commandRegistry = commandRegistry;
	}

	protected CommandRegistry getCommandRegistry() {
		return commandRegistry;
	}

	public void setCommandConfigurer(CommandConfigurer commandConfigurer) {
		this.commandConfigurer = commandConfigurer;
	}

	protected CommandConfigurer getCommandConfigurer() {
		return commandConfigurer;
	}

	public void setSecurityControllerId(String securityControllerId) {
		this.securityControllerId = securityControllerId;
	}

	protected String getSecurityControllerId() {
		return securityControllerId;
	}

	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

	protected boolean isExclusive() {
		return exclusive;
	}

	public void setAllowsEmptySelection(boolean allowsEmptySelection) {
		this.allowsEmptySelection = allowsEmptySelection;
	}

	protected boolean isAllowsEmptySelection() {
		return allowsEmptySelection;
	}

	/** The group, built on first call. */
	public CommandGroup getCommandGroup() {
		if (commandGroup == null) {
			commandGroup = createCommandGroup();
		}
		return commandGroup;
	}

	public CommandGroup getObject() {
		return getCommandGroup();
	}

	public Class<?> getObjectType() {
		return CommandGroup.class;
	}

	public boolean isSingleton() {
		return true;
	}

	protected CommandGroup createCommandGroup() {
		CommandGroup group;
		if (exclusive) {
			ExclusiveCommandGroup exclusiveGroup = new ExclusiveCommandGroup(beanName, commandRegistry);
			exclusiveGroup.setAllowsEmptySelection(allowsEmptySelection);
			group = exclusiveGroup;
		} else {
			group = new CommandGroup(beanName, commandRegistry);
		}
		group.setSecurityControllerId(securityControllerId);
		initCommandGroupMembers(group);
		configureIfNecessary(group);
		return group;
	}

	protected void initCommandGroupMembers(CommandGroup group) {
		for (Object member : members) {
			if (member instanceof AbstractCommand) {
				AbstractCommand command = (AbstractCommand) member;
				group.add(new SimpleGroupMember(group, command));
				configureIfNecessary(command);
			} else if (member instanceof Component) {
				group.add(new ComponentGroupMember((Component) member));
			} else if (SEPARATOR_MEMBER_CODE.equalsIgnoreCase(String.valueOf(member))) {
				group.add(new SeparatorGroupMember());
			} else if (GLUE_MEMBER_CODE.equalsIgnoreCase(String.valueOf(member))) {
				group.add(new GlueGroupMember());
			} else if (member instanceof String && commandRegistry != null) {
				AbstractCommand command = commandRegistry.getCommand((String) member);
				if (command == null) {
					throw new IllegalArgumentException("No command with id " + member + " for group " + beanName);
				}
				group.add(new SimpleGroupMember(group, command));
				configureIfNecessary(command);
			} else {
				throw new IllegalArgumentException("Unknown member " + member + " of group " + beanName);
			}
		}
	}

	/** Gives the command its face through the configurer unless it has one already. */
	protected void configureIfNecessary(AbstractCommand command) {
		if (commandConfigurer != null && command.getText() == null && command.getIcon() == null) {
			commandConfigurer.configure(command);
		}
	}
}
