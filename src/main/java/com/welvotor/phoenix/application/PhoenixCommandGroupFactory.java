/*
 * Builds command groups from a configured member array, choosing the library's exclusive group
 * when exclusive selection is set and a PhoenixCommandGroup otherwise. For PhoenixCommandGroup the
 * members are converted one by one: commands become simple members and are configured, AWT
 * components become component members, and strings are parsed as a keyword optionally followed by
 * a colon and an argument.
 */
package com.welvotor.phoenix.application;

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
	 * Matched case-insensitively against the text before the first colon of a string member.
	 */
	public final static String LABEL_PREFIX="label";
	
	@SuppressWarnings("unchecked")
	protected CommandGroup createCommandGroup() {
        CommandGroup commandGroup;
        // Exclusive groups allow at most one selected member and take the empty-selection setting
        // from this factory.
        if (isExclusive()) {
            // create a group that allows only one selected member
            ExclusiveCommandGroup eGroup 
                = new ExclusiveCommandGroup(getBeanName(), getCommandRegistry());
            eGroup.setAllowsEmptySelection(isAllowsEmptySelection());
            commandGroup = eGroup;
        } else {
            commandGroup = new PhoenixCommandGroup(getBeanName(), getCommandRegistry());
        }

        commandGroup.setSecurityControllerId(getSecurityControllerId());
        // Dispatches to the override below, which checks the group's type to decide how members
        // are handled.
        initCommandGroupMembers(commandGroup);
        return commandGroup;
    }	

    protected void initCommandGroupMembers(CommandGroup commandGroup) {
    	// Exclusive groups are built as ExclusiveCommandGroup and use the default member
    	// handling.
    	if (!(commandGroup instanceof PhoenixCommandGroup)) {
    		super.initCommandGroupMembers(commandGroup);
    		return;
    	}
    	PhoenixCommandGroup group = (PhoenixCommandGroup)commandGroup;
        Object[] members = getMembers();
        for (int i = 0; i < members.length; i++) {
            Object member = members[i];
            // Commands are wrapped in a SimpleGroupMember and configured if they still need it.
            if (member instanceof AbstractCommand) {
                group.add(new SimpleGroupMember(group, (AbstractCommand)member));
                configureIfNecessary( (AbstractCommand)member );
            } else if (member instanceof Component) {
                group.add(new ComponentGroupMember((Component)member));
            } else if (member instanceof String) {
            	// For "label:Menu.Section" the parts are "label" and "Menu.Section", giving a
            	// LabelGroupMember with key "Menu.Section"; "separator" and "glue" add the
            	// matching library members.
            	String[] parts = ((String)member).split(":");
            	
            	if (parts[0].equalsIgnoreCase(LABEL_PREFIX)){
                	group.add(new LabelGroupMember(parts[1]));
                }
	            // Strings matching no keyword, and members that are neither command, component nor
	            // string, are skipped without error.
	            if (parts[0].equalsIgnoreCase( "separator" ))
	            {
	            	group.add(new SeparatorGroupMember());
	            }
	            else if (parts[0].equalsIgnoreCase( "glue" ))
	            {
	            	group.add(new GlueGroupMember());
	            }
            }
        }
    }
	
}
