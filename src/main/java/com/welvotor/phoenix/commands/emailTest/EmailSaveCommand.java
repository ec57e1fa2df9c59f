/*
 * Saves without asking for confirmation, always forces the save, and afterwards opens whatever
 * email test dialog was handed to it through setTestDialog. It is enabled only in the SYSTEM
 * command state, and the dialog must be set before execute() for anything to appear after the
 * save.
 */
package com.welvotor.phoenix.commands.emailTest;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.fileMenu.save.AbstractSaveCommand;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

public class EmailSaveCommand extends AbstractSaveCommand {

    /** 
     * {@inheritDoc}
     */
    protected boolean showConfirmationDialog() {
        return false;
    }

    /** 
     * {@inheritDoc}
     */
    protected boolean isForceSave() {
        return true;
    }

    /** 
     * After the save is complete, 
     * show the test dialog
     * 
     * {@inheritDoc}
     */
    protected void postSave() {
        if (testDlg != null) {
            AWTEventThreadHelper.showDialog(testDlg);
        } 
    }

    @Override
    public boolean isEnabled(CommandState newState) {
        switch (newState) {
        case SYSTEM:
            return true;
        default:
            return false;
        }
    }
    
    public void setTestDialog(TestEmailAccountDialog testDlg) {
        this.testDlg = testDlg;
    }
    
    /**
     * Stays null until setTestDialog is called; postSave then shows nothing.
     */
    private TestEmailAccountDialog testDlg = null;
}
