/*
 * Opens a read-only dialog listing UPnP port mappings in the normal, non-manual form, bound to the
 * database's UPnP status object; the command is enabled only in the SYSTEM state.
 */
package com.welvotor.ui.commands.upnpStatus;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class UPnPStatusCommand extends PhoenixCommand {

    @Override
    public boolean isEnabled(CommandState newState) {
        // INITIAL and FILE disable the command, and so does any other state, through the return
        // after the switch.
        switch (newState) {
        case INITIAL:
            return false;
        case FILE:
            return false;
        case SYSTEM:
            return true;
        }
        return false;
    }

    @Override
    protected void doExecuteCommand() {
        new LoadingDialog("UPnPStatusForm.title", 575, 350) {

            @Override
            protected ValidatingFormModel createFormModel() {
                // create form model for input object only
                return FormModelHelper.createFormModel(getDb().getUpnpStatus(),
                        "UPnPStatusForm");
            }

            @Override
            protected Form createForm() {
                // false selects the full layout with the state column and the supplemental text.
                return new UPnPStatusForm(getFormModel(), false);
            }

            @Override
            protected String getCancelCommandId() {
                return "Button_Close";
            }

            @Override
            protected Object[] getCommandGroupMembers() {
                // The close button is the only action in the dialog.
                return new AbstractCommand[] { getCancelCommand() };
            }
        }.showDialog();
    }
}
