/*
 * Opens a loading dialog that edits the system's auto attendant settings, limited to the
 * fallThroughTime property. The form model wraps the auto attendant object from the current
 * database, and the settings form supplies the control.
 */
package com.welvotor.ui.commands.troubleshootingMenu.autoAttendants;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class AutoAttendantsCommand extends PhoenixCommand {
    @Override
    protected void doExecuteCommand() {
        // The anonymous dialog is sized 488 by 125, with its title taken from the given message
        // key.
        LoadingDialog loader = new LoadingDialog("AutoAttendantsSettingsForm.Title", 488, 125) {
            @Override
            protected Object[] getCommandGroupMembers() {
                // Button order is default, finish, then cancel.
                return new AbstractCommand[] { getDefaultCommand(), getFinishCommand(), getCancelCommand() };
            }

            @Override
            protected String[] getDefaultProperties() {
                // fallThroughTime is the only property listed as default.
                return new String[] { "fallThroughTime" };
            }

            @Override
            protected ValidatingFormModel createFormModel() {
                return FormModelHelper.createFormModel(getDb().getSystem().getAutoAttendant(),
                        "AutoAttendantsSettingsForm");
            }

            @Override
            protected Form createForm() {
                return new AutoAttendantsSettingsForm(getFormModel());
            }
        };
        loader.showDialog();
    }

    /**
     * Enabled for FILE and SYSTEM, since both supply a database holding auto attendant data;
     * disabled in INITIAL and any other state.
     */
    public boolean isEnabled(CommandState newState) {
        switch (newState) {
        case INITIAL:
            return false;
        case FILE:
            return true;
        case SYSTEM:
            return true;
        default:
            return false;
        }
    }
}
