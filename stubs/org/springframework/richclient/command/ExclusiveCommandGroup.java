// Stand-in for Spring Rich Client: ExclusiveCommandGroup, a command group whose members' controls select one at
// a time (optionally none).
package org.springframework.richclient.command;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

import org.springframework.richclient.command.config.CommandButtonConfigurer;

public class ExclusiveCommandGroup extends CommandGroup {

	private boolean allowsEmptySelection = true;

	public ExclusiveCommandGroup(String groupId, CommandRegistry commandRegistry) {
		super(groupId, commandRegistry);
	}

	public boolean isAllowsEmptySelection() {
		return allowsEmptySelection;
	}

	public void setAllowsEmptySelection(boolean allowsEmptySelection) {
		this.allowsEmptySelection = allowsEmptySelection;
	}

	protected List<AbstractButton> fillMembers(GroupContainerPopulator populator, Object controlFactory,
			CommandButtonConfigurer buttonConfigurer) {
		List<AbstractButton> buttons = super.fillMembers(populator, controlFactory, buttonConfigurer);
		ButtonGroup buttonGroup = new ButtonGroup();
		for (AbstractButton button : buttons) {
			buttonGroup.add(button);
		}
		if (!allowsEmptySelection && !buttons.isEmpty()) {
			buttons.get(0).setSelected(true);
		}
		return buttons;
	}
}
