/*
 * Spring factory bean that builds either an ExclusiveCommandGroup or a PhoenixCommandGroup and
 * fills a PhoenixCommandGroup from a mixed array of commands, components and keyword strings.
 */
package com.welvotor.ui.support;

import java.awt.Component;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.CommandGroup;
import org.springframework.richclient.command.CommandGroupFactoryBean;
import org.springframework.richclient.command.ComponentGroupMember;
import org.springframework.richclient.command.ExclusiveCommandGroup;
import org.springframework.richclient.command.GlueGroupMember;
import org.springframework.richclient.command.SeparatorGroupMember;
import org.springframework.richclient.command.SimpleGroupMember;

public class PhoenixCommandGroupFactory extends CommandGroupFactoryBean {
	/**
	 * isExclusive picks the group type; either way the group gets the bean name, the registry and
	 * the security controller id before its members are added.
	 */
	protected CommandGroup createCommandGroup() {
        CommandGroup group;

        if (isExclusive()) {
            ExclusiveCommandGroup exclusiveGroup = new ExclusiveCommandGroup(
                    getBeanName(), getCommandRegistry());
            exclusiveGroup.setAllowsEmptySelection(isAllowsEmptySelection());
            group = exclusiveGroup;
        } else {
            group = new PhoenixCommandGroup(getBeanName(), getCommandRegistry());
        }
        group.setSecurityControllerId(getSecurityControllerId());
        initCommandGroupMembers(group);
        return group;
    }
	
	public static final String LABEL_PREFIX = "label";
	
	 protected void initCommandGroupMembers(CommandGroup g) {
		 // An exclusive group is not a PhoenixCommandGroup, so its members are
		 // set up by the standard factory behaviour.
		 if (!(g instanceof PhoenixCommandGroup)) {
			 super.initCommandGroupMembers(g);
			 return;
		 }
		 PhoenixCommandGroup group = (PhoenixCommandGroup) g;
	        Object[] members = getMembers();
	        for (int i = 0; i < members.length; i++) {
	            Object member = members[i];
	            // Commands become simple members and are configured if they need it; components
	            // are wrapped as they are.
	            if (member instanceof AbstractCommand) {
	                group.add(new SimpleGroupMember(group, (AbstractCommand) member));
	                configureIfNecessary((AbstractCommand)member);
	            } else if (member instanceof Component) {
	                group.add(new ComponentGroupMember((Component) member));
	            } else if (member instanceof String) {
	            	// Strings are split on ":", so "label:Menu.Section" adds a LabelGroupMember
	            	// with key "Menu.Section"; "separator" and "glue" add layout members, matching
	            	// ignores case, and any other string, like any entry of another type, is
	            	// ignored.
	            	String[] parts = ((String)member).split(":");
	            	if (parts[0].equalsIgnoreCase(PhoenixCommandGroupFactory.LABEL_PREFIX))
	            		group.add(new LabelGroupMember(parts[1]));
	            	if (parts[0].equalsIgnoreCase("separator"))
	            		group.add(new SeparatorGroupMember());
	            	else if (parts[0].equalsIgnoreCase("glue"))
	            		group.add(new GlueGroupMember());
	            	
	            }
	        }
	    }

}
