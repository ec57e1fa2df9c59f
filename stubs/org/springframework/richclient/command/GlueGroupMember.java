// Stand-in for Spring Rich Client: GlueGroupMember, glue that pushes the following members of a command group to
// the far end (in a menu bar, a tool bar or a button bar).
package org.springframework.richclient.command;

import java.util.List;

import javax.swing.Box;

import org.springframework.richclient.command.config.CommandButtonConfigurer;

public class GlueGroupMember extends GroupMember {

	protected void fill(GroupContainerPopulator containerPopulator, Object controlFactory,
			CommandButtonConfigurer buttonConfigurer, List previousButtons) {
		containerPopulator.add(Box.createGlue());
	}

	public boolean managesCommand(String commandId) {
		return false;
	}

	public void setEnabled(boolean enabled) {
	}
}
