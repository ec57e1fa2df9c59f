// Stand-in for Spring Rich Client: ComponentGroupMember, a plain component among the members of a command group.
package org.springframework.richclient.command;

import java.awt.Component;
import java.util.List;

import org.springframework.richclient.command.config.CommandButtonConfigurer;

public class ComponentGroupMember extends GroupMember {

	private final Component component;

	public ComponentGroupMember(Component component) {
		this.component = component;
	}

	public Component getComponent() {
		return component;
	}

	protected void fill(GroupContainerPopulator containerPopulator, Object controlFactory,
			CommandButtonConfigurer buttonConfigurer, List previousButtons) {
		containerPopulator.add(component);
	}

	public boolean managesCommand(String commandId) {
		return false;
	}

	public void setEnabled(boolean enabled) {
		component.setEnabled(enabled);
	}
}
