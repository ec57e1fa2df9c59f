package com.welvotor.phoenix.application;

import java.awt.Font;
import java.util.List;

import javax.swing.JLabel;

import org.springframework.richclient.command.GroupContainerPopulator;
import org.springframework.richclient.command.GroupMember;
import org.springframework.richclient.command.config.CommandButtonConfigurer;

/**
 * Add a label to an action pane. Useful when creating label headings in an
 * action pane.
 */
public class LabelGroupMember extends GroupMember {

    private String label;

    /**
     * Creates a group member containing a bold label with the given text.
     * 
     * @param label
     *            the label text.
     */
    public LabelGroupMember(String label) {
        this.label = label;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.richclient.command.support.GroupMember#fill(org.springframework.richclient.command.GroupContainerPopulator, java.lang.Object,
     *      org.springframework.richclient.command.config.CommandButtonConfigurer,
     *      java.util.List)
     */
    protected void fill(GroupContainerPopulator containerPopulator,
            Object controlFactory, CommandButtonConfigurer buttonConfigurer,
            List previousButtons) {
        // The local variable hides the field; this.label is the text and label is the new
        // component.
        JLabel label = new JLabel(this.label);
        // Bold is derived from the current default label font, so size and family follow the look
        // and feel.
        Font bold = label.getFont().deriveFont(Font.BOLD);
        label.setFont(bold);
        containerPopulator.add(label);
    }

    /*
     * 
     * (non-Javadoc) @see
     * org.springframework.richclient.command.support.GroupMember#managesCommand(java.lang.String)
     */
    public boolean managesCommand(String commandId) {
        // A label manages no command, so a lookup by command id never matches it.
        return false;
    }

    /**
     * Left empty because a plain label has no enabled state to pass on.
     */
    public void setEnabled(boolean enabled) {
    }

    public String getLabel() {
        return this.label;
    }
} // end of class LabelGroupMember
