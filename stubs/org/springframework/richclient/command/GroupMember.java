// Stand-in for Spring Rich Client: GroupMember, one member of a command group, which fills a container with its
// control.
package org.springframework.richclient.command;

import java.util.List;

import org.springframework.richclient.command.config.CommandButtonConfigurer;

public abstract class GroupMember {

	/** The member's command, or null for members without one. */
	public AbstractCommand getCommand() {
		return null;
	}

	/**
	 * Adds the member's control to the container. The control factory is the ButtonFactory for buttons, or null
	 * for menu items; the previous buttons are the ones this member made earlier in the same container.
	 */
	protected abstract void fill(GroupContainerPopulator containerPopulator, Object controlFactory,
			CommandButtonConfigurer buttonConfigurer, List previousButtons);

	public abstract boolean managesCommand(String commandId);

	public abstract void setEnabled(boolean enabled);

	protected void onAdded() {
	}
}
