// Stand-in for Spring Rich Client: SeparatorGroupMember, a separator between the members of a command group.
package org.springframework.richclient.command;

import java.util.List;

import org.springframework.richclient.command.config.CommandButtonConfigurer;

public class SeparatorGroupMember extends GroupMember {

	protected void fill(GroupContainerPopulator containerPopulator, Object controlFactory,
			CommandButtonConfigurer buttonConfigurer, List previousButtons) {
		containerPopulator.addSeparator();
	}

	public boolean managesCommand(String commandId) {
		return false;
	}

	public void setEnabled(boolean enabled) {
	}
}
