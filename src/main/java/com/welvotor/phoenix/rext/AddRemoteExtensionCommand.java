/*
 * Opens the add dialog for the first remote extension in the master form's list that is still
 * disabled, using that slot for the new extension. Its details are reset to defaults through the
 * "rextLoader" bean, and the dialog is shown modally. The table matcher is then refreshed and the
 * row reselected. If every extension is already enabled, an error dialog reports the list size
 * instead.
 */
package com.welvotor.phoenix.rext;

import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.data.TSDataAccessException;

import java.util.Collection;

import org.springframework.richclient.application.Application;

public class AddRemoteExtensionCommand extends PhoenixCommand {
    private RemoteExtensionMasterForm masterForm;

    public AddRemoteExtensionCommand(RemoteExtensionMasterForm masterForm) {
        super ("Button_Add");
        this.masterForm = masterForm;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void doExecuteCommand() {
        if (canCloseCurrentForm()) {
            RemoteExtension selectedRExt = null;
            // Adding means taking over the first disabled entry. The loop stops there, so later
            // disabled entries are left untouched.
            Collection<RemoteExtension> rexts = (Collection<RemoteExtension>)masterForm.getCollectionValueModel().getValue();
            for (RemoteExtension rext : rexts) {
                if (!rext.isEnabled()) {
                    selectedRExt = rext;
                    break;
                }
            }
            if (selectedRExt != null) {
                try {
                    // A load failure is only logged. The dialog still opens with whatever values
                    // the extension already holds.
                    getLoader().defaultDetail(selectedRExt);
                } catch (TSDataAccessException e) {
                    logger.error ("Failed to default extension", e);
                }
                new AddRemoteExtensionDialog(masterForm, selectedRExt).showDialog();

                // Update the table after adding an extension since there may be a need to scroll the table
                masterForm.getMatcher().updatedList();
                // The dialog has returned by this point. indexOf gives -1 if the extension is not
                // in the event list, and then no row is selected.
                int index = masterForm.getMasterEventList().indexOf(selectedRExt);
                if (index != -1) {
                    masterForm.getMasterTable().getSelectionModel().setSelectionInterval(index, index);
                }
            }
            else {
                // No disabled extentions found
                new GenericErrorDialog("RemoteExtension.fullList.error", masterForm.getMasterEventList().size()).showDialog();
            }
        }
    }

    protected RemoteExtensionPageLoader getLoader() {
        // The bean is looked up by name on every call.
        return (RemoteExtensionPageLoader)Application.instance().getApplicationContext().getBean("rextLoader");
    }
}
