/*
 * Removes a remote extension by deactivating it rather than deleting it. The command clears the
 * selected detail's "active" value and shows a warning dialog bound to that same value model.
 * After the dialog commits, the extension's mailbox is queued for reset when the communication
 * manager reports a system connection. The master list is then refreshed on the event thread, and
 * the first row is selected when nothing is selected. View validation is suspended around both the
 * command and the refresh.
 */
package com.welvotor.ui.view.remoteExts;

import com.welvotor.data.impl.ResetMailboxPostCommitExecutor;
import com.welvotor.model.Ext;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.DisableWarningDialog;
import com.welvotor.ui.form.PhoenixAddRemoveMasterForm;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import javax.swing.SwingUtilities;

import org.springframework.binding.value.ValueModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.dialog.ApplicationDialog;

public class RemoveRemoteExtensionCommand extends PhoenixCommand {
    private final PhoenixAddRemoveMasterForm masterForm;

    public RemoveRemoteExtensionCommand(PhoenixAddRemoveMasterForm masterForm) {
        super("Button_Remove");
        this.masterForm = masterForm;
    }

    @Override
    protected void doExecuteCommand() {
        // Validation of the current view stays off while the detail is changed and the dialog
        // runs, then is switched back on.
        setValidatingCurrentView(false);

        ValueModel valueModel = masterForm.getDetailForm().getValueModel("active");
        // Removal is this flag change, made before the dialog and on the value model the dialog
        // receives.
        valueModel.setValue(false);

        ApplicationDialog dialog = new RemoveWarningDialog("DISABLE_REMOTE_EXTENSION_TITLE", "REMOTE_EXT_DISABLE_PANEL_TEXT", "REMOTE_EXT_DISABLE_PANEL_TEXT2", valueModel);
        AWTEventThreadHelper.showDialog(dialog);

        setValidatingCurrentView(true);
    }

    private class RemoveWarningDialog extends DisableWarningDialog {

        public RemoveWarningDialog(String title, String info1, String info2, ValueModel valueModel) {
            super(title, info1, info2, valueModel);
        }

        @Override
        protected void postCommit() {
            Ext ext = (Ext) masterForm.getDetailForm().getFormObject();
            if (getCommunicationManager().isSystem()) {
                // The mailbox reset is only queued here, and only when isSystem is true.
                getResetExecutor().addMailboxToReset(ext.getVoicemail());
            }

            // The list refresh is deferred to the event thread, after the commit finishes.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        setValidatingCurrentView(false);
                        masterForm.getMatcher().updatedList();
                        int rows = masterForm.getMasterTable().getRowCount();
                        // Example: three rows and no selection selects row 0 and scrolls it into
                        // view. An empty table or an existing selection is left alone.
                        if (masterForm.getMasterTable().getSelectedRow() == -1 && rows > 0) {
                            masterForm.getMasterTable().getSelectionModel().setSelectionInterval(0, 0);
                            masterForm.getMasterTable().scrollRectToVisible(masterForm.getMasterTable().getCellRect(0, 0, true));
                        }
                    } finally {
                        // Validation is turned back on even if the refresh throws.
                        setValidatingCurrentView(true);
                    }
                }
            });
        }

    }
    
    /**
     * Looks up the bean on every call and logs a warning each time, with no caching.
     */
    private ResetMailboxPostCommitExecutor getResetExecutor() {
        logger.warn("ResetMailboxPostCommitExecutor not set retrieve from app context");
        Application app = Application.instance();
        ApplicationContext ctx = app.getApplicationContext();
        return (ResetMailboxPostCommitExecutor) ctx.getBean("resetMailboxPostCommitExecutor");
    }
}
