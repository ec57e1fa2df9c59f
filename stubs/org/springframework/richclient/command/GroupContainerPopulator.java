// Stand-in for Spring Rich Client: GroupContainerPopulator, puts the controls of a command group's members into
// a container (menu, tool bar, panel).
package org.springframework.richclient.command;

import java.awt.Component;
import java.awt.Container;

public interface GroupContainerPopulator {

	Container getContainer();

	void add(Component component);

	void addSeparator();

	void onPopulated();
}
