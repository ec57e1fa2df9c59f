// Stand-in for Spring Rich Client: CommandGroup, an ordered group of members (commands, nested groups,
// separators, glue, components) shown as a menu, a menu bar, a popup menu, a tool bar or a button bar.
package org.springframework.richclient.command;

import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.border.Border;

import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.command.config.CommandButtonConfigurer;
import org.springframework.richclient.command.support.SimpleGroupContainerPopulator;
import org.springframework.richclient.factory.ButtonFactory;
import org.springframework.richclient.factory.ComponentFactory;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.RowSpec;

public class CommandGroup extends AbstractCommand {

	public static final String MEMBERS_PROPERTY = "members";

	private final List<GroupMember> members = new ArrayList<GroupMember>();

	private CommandRegistry commandRegistry;

	/** A group of the given id holding the members (commands, or "separator"). */
	public static CommandGroup createCommandGroup(String groupId, Object[] members) {
		CommandGroup group = new CommandGroup(groupId);
		for (Object member : members) {
			if ("separator".equals(member)) {
				group.addSeparator();
			} else {
				group.add((AbstractCommand) member);
			}
		}
		return group;
	}

	public CommandGroup() {
	}

	public CommandGroup(String groupId) {
		super(groupId);
	}

	public CommandGroup(String groupId, CommandRegistry commandRegistry) {
		super(groupId);
		this.commandRegistry = commandRegistry;
	}

	public CommandGroup(String groupId, String encodedLabel) {
		super(groupId, encodedLabel);
	}

	public CommandRegistry getCommandRegistry() {
		return commandRegistry;
	}

	public void setCommandRegistry(CommandRegistry commandRegistry) {
		this.commandRegistry = commandRegistry;
	}

	protected List<GroupMember> getMemberList() {
		return members;
	}

	public void add(GroupMember member) {
		members.add(member);
		member.onAdded();
		firePropertyChange(MEMBERS_PROPERTY, null, member);
	}

	public void add(AbstractCommand command) {
		add(new SimpleGroupMember(this, command));
		if (commandRegistry != null && command.getId() != null && !commandRegistry.containsCommand(command.getId())) {
			commandRegistry.registerCommand(command);
		}
	}

	public void addSeparator() {
		add(new SeparatorGroupMember());
	}

	/** Adds the command; the group's controls are made anew on each create call, so there is nothing to rebuild. */
	public void add(AbstractCommand command, boolean rebuild) {
		add(command);
	}

	/** Enables or disables the group and every member with it. */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (GroupMember member : members) {
			member.setEnabled(enabled);
		}
	}

	/** A group does no work of its own: its members run from their own controls. */
	public void execute() {
	}

	/** Fills the container with the members' controls: buttons from the factory, or menu items when it is null. */
	protected List<AbstractButton> fillMembers(GroupContainerPopulator populator, Object controlFactory,
			CommandButtonConfigurer buttonConfigurer) {
		List<AbstractButton> buttons = new ArrayList<AbstractButton>();
		for (GroupMember member : members) {
			List<Object> memberButtons = new ArrayList<Object>();
			member.fill(populator, controlFactory, buttonConfigurer, memberButtons);
			for (Object button : memberButtons) {
				if (button instanceof AbstractButton) {
					buttons.add((AbstractButton) button);
				}
			}
		}
		populator.onPopulated();
		return buttons;
	}

	protected void addCommandsToGroupContainer(GroupContainerPopulator populator) {
		fillMembers(populator, getButtonFactory(), getDefaultButtonConfigurer());
	}

	/** The group as a menu holding its members. */
	public JMenuItem createMenuItem(CommandButtonConfigurer buttonConfigurer) {
		JMenu menu = new JMenu();
		attach(menu, buttonConfigurer);
		fillMembers(new SimpleGroupContainerPopulator(menu), null, buttonConfigurer);
		return menu;
	}

	public JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		fillMembers(new SimpleGroupContainerPopulator(menuBar), null, getDefaultButtonConfigurer());
		followVisibility(menuBar);
		return menuBar;
	}

	public JPopupMenu createPopupMenu() {
		JPopupMenu popup = new JPopupMenu();
		fillMembers(new SimpleGroupContainerPopulator(popup), null, getDefaultButtonConfigurer());
		return popup;
	}

	public JComponent createToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		fillMembers(new SimpleGroupContainerPopulator(toolBar), getButtonFactory(), getDefaultButtonConfigurer());
		followVisibility(toolBar);
		return toolBar;
	}

	public JComponent createButtonBar() {
		return createButtonBar(null, null, null);
	}

	/** The members as a right-aligned row of buttons; the column and row specs are left to subclasses. */
	public JComponent createButtonBar(ColumnSpec columnSpec, RowSpec rowSpec, Border border) {
		JPanel panel = getComponentFactory().createPanel(new FlowLayout(FlowLayout.RIGHT));
		if (border != null) {
			panel.setBorder(border);
		}
		addCommandsToGroupContainer(new SimpleGroupContainerPopulator(panel));
		followVisibility(panel);
		return panel;
	}

	private void followVisibility(final JComponent component) {
		component.setVisible(isVisible());
		addPropertyChangeListener(VISIBLE_PROPERTY, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				component.setVisible(Boolean.TRUE.equals(evt.getNewValue()));
			}
		});
	}

	protected ComponentFactory getComponentFactory() {
		return ApplicationServicesLocator.services().getService(ComponentFactory.class);
	}

	protected ButtonFactory getButtonFactory() {
		return super.getButtonFactory();
	}
}
