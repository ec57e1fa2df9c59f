/*
 * Wraps the adding of one remote extension in a data manager transaction. Showing the wizard
 * reverts any open transaction and starts a fresh one. Cancel clears the selected extension and
 * reverts. Finish sets the voicemail label and commits; if the commit fails it shows a connection
 * error and returns false. The selected extension is shared with the page, which edits it, and
 * with the command, which reads it afterwards.
 */
package com.welvotor.ui.view.remoteExts;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.RemoteExt;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.wizard.common.PhoenixWizard;

public class AddRemoteExtensionWizard extends PhoenixWizard {

    private final CommunicationManager communicationManager;
    private RemoteExt selectedExtension;

    public AddRemoteExtensionWizard(CommunicationManager communicationManager, RemoteExt remoteExt) {
        super("AddRemoteExtensionWizard");
        this.communicationManager = communicationManager;
        this.selectedExtension = remoteExt;
        // communicationManager must be assigned before this line, because getDb reads the database
        // through it.
        addPage(new AddRemoteExtWizardPage(this, getDb()));
    }

    private ConfigurationDb getDb() {
        return getDataManager().getDb();
    }

    private DataManager getDataManager() {
        return communicationManager.getDataManager();
    }

    @Override
    public void onAboutToShow() {

        try {
            // Reverting first discards changes left pending before the new transaction starts. A
            // failed revert is only logged, and the new transaction still starts.
            getDataManager().revertTransaction();
        } catch (TSDataAccessException e) {
            logger.error("Failed to revert transaction", e);
        }

        getDataManager().startTransaction();
    }

    @Override
    protected boolean onCancel() {
        // Null tells the calling command that nothing was added.
        selectedExtension = null;

        try {
            getDataManager().revertTransaction();
        } catch (TSDataAccessException e) {
            logger.error("Failed to revert transaction", e);
        }

        return super.onCancel();
    }

    @Override
    protected boolean onFinish() {

        try {
            //need to set a default value for VM label, since it isn't shown
            selectedExtension.getVoicemail().setLabel(selectedExtension.getFirstName() + " " + selectedExtension.getLastName());

            getDataManager().commitTransaction();
        } catch (TSDataAccessException e) {
            logger.error("Failed to commit transaction", e);
            new GenericErrorDialog("Connect_Error").showDialog();
            // Returning false reports the failed commit to the base wizard. The transaction stays
            // uncommitted.
            return false;
        }

        return true;
    }

    public RemoteExt getSelectedExtension() {
        return selectedExtension;
    }

    public void setSelectedExtension(RemoteExt selectedExtension) {
        this.selectedExtension = selectedExtension;
    }
}
