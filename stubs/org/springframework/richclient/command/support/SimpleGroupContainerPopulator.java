// Stand-in for Spring Rich Client: SimpleGroupContainerPopulator, adds member controls to any container; separators
// fit the container (menu, popup menu, tool bar, or a plain separator line).
package org.springframework.richclient.command.support;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

import org.springframework.richclient.command.GroupContainerPopulator;

public class SimpleGroupContainerPopulator implements GroupContainerPopulator {

	private final Container container;

	public SimpleGroupContainerPopulator(Container container) {
		this.container = container;
	}

	public Container getContainer() {
		return container;
	}

	public void add(Component component) {
		container.add(component);
	}

	public void addSeparator() {
		if (container instanceof JMenu) {
			((JMenu) container).addSeparator();
		} else if (container instanceof JPopupMenu) {
			((JPopupMenu) container).addSeparator();
		} else if (container instanceof JToolBar) {
			((JToolBar) container).addSeparator();
		} else {
			container.add(new JSeparator());
		}
	}

	public void onPopulated() {
	}
}
