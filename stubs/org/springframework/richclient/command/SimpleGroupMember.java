// Stand-in for Spring Rich Client: SimpleGroupMember, a command in a command group: a button, a menu item, or a
// sub-menu for a nested group.
package org.springframework.richclient.command;

import java.util.List;

import javax.swing.AbstractButton;

import org.springframework.richclient.command.config.CommandButtonConfigurer;
import org.springframework.richclient.factory.ButtonFactory;

public class SimpleGroupMember extends GroupMember {

	private final CommandGroup parent;

	private final AbstractCommand command;

	public SimpleGroupMember(CommandGroup parentGroup, AbstractCommand command) {
		this.parent = parentGroup;
		this.command = command;
	}

	public CommandGroup getParent() {
		return parent;
	}

	public AbstractCommand getCommand() {
		return command;
	}

	@SuppressWarnings("unchecked")
	protected void fill(GroupContainerPopulator containerPopulator, Object controlFactory,
			CommandButtonConfigurer buttonConfigurer, List previousButtons) {
		AbstractButton control;
		if (controlFactory instanceof ButtonFactory) {
			control = command.createButton((ButtonFactory) controlFactory, buttonConfigurer);
		} else {
			control = command.createMenuItem(buttonConfigurer);
		}
		previousButtons.add(control);
		containerPopulator.add(control);
	}

	public boolean managesCommand(String commandId) {
		return commandId != null && commandId.equals(command.getId());
	}

	public void setEnabled(boolean enabled) {
		command.setEnabled(enabled);
	}
}
