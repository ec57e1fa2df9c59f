/*
 * Puts a bold, non-interactive text label into a command group's container.
 */
package com.welvotor.ui.support;

import java.awt.Font;
import java.util.List;

import javax.swing.JLabel;

import org.springframework.richclient.command.GroupContainerPopulator;
import org.springframework.richclient.command.GroupMember;
import org.springframework.richclient.command.config.CommandButtonConfigurer;

/**
 * 
 * 	This GroupMember displays a bolded label.
 *
 */
public class LabelGroupMember extends GroupMember {
	private String label;
	
	public LabelGroupMember(String label) {
		this.label = label;
	}
	
	@Override
	protected void fill(GroupContainerPopulator containerPopulator, Object controlFactory, 
			CommandButtonConfigurer buttonConfigurer, List previousButtons) {
		// The other fill arguments are unused, and the label's font is the default JLabel font
		// with bold style derived from it.
		JLabel c = new JLabel(label);
		c.setFont(c.getFont().deriveFont(Font.BOLD));
		containerPopulator.add(c);
	}
	
	@Override
	public boolean managesCommand(String commandId) {
		// No command id is claimed and setEnabled below does nothing, so enabling or disabling the
		// group never affects this label.
		return false;
	}

	@Override
	public void setEnabled(boolean enabled) {}

	public String getLabel() {
		return label;
	}
}
