/*
 * Backs the add button of the remote extension master list. It first requires the current view to
 * close. It then takes the next free remote extension from the database and shows an error with
 * the current list size if there is none. Otherwise it runs the add wizard. When the wizard
 * returns an extension, the command refreshes the list matcher and selects and scrolls to that
 * row.
 */
package com.welvotor.ui.view.remoteExts;

import com.welvotor.model.RemoteExt;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.form.PhoenixAddRemoveMasterForm;
import com.welvotor.ui.wizard.common.PhoenixWizardDialog;

import java.awt.Dimension;

import javax.swing.JTable;

public class AddRemoteExtensionCommand extends PhoenixCommand {

    private PhoenixAddRemoveMasterForm masterForm;

    public AddRemoteExtensionCommand(PhoenixAddRemoveMasterForm masterForm) {
        super("Button_Add");
        this.masterForm = masterForm;
    }

    @Override
    protected void doExecuteCommand() {
        // If the current view refuses to close, nothing is created.
        if (!canCloseCurrentView()) {
            return;
        }

        RemoteExt remoteExt = ModelHelper.findNextAvailableRemoteExt(getDb());
        if (remoteExt == null) {
            // The error message gets the number of extensions currently in the master list.
            new GenericErrorDialog("RemoteExtension.fullList.error", masterForm.getMasterEventList().size()).showDialog();
        } else {
            AddRemoteExtensionWizard wizard = new AddRemoteExtensionWizard(getCommunicationManager(), remoteExt);
            PhoenixWizardDialog dialog = new PhoenixWizardDialog(wizard);
            dialog.setPreferredSize(new Dimension(300, 230));
            dialog.showDialog();
            RemoteExt ext = wizard.getSelectedExtension();
            // The wizard's onCancel sets the extension to null, so a cancelled wizard ends here
            // without touching the list.
            if (ext == null) {
                return;
            }

            // fire an updated list event on the matcher
            masterForm.getMatcher().updatedList();
            int index = masterForm.getMasterEventList().indexOf(ext);

            // select the added item and scroll it into view
            JTable masterTable = masterForm.getMasterTable();
            masterTable.getSelectionModel().setSelectionInterval(index, index);
            masterTable.scrollRectToVisible(masterTable.getCellRect(index, index, true));
        }
    }

}
