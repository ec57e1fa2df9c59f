/*
 * Runs a save-then-show flow for the manual port-forwarding view. On a live system it checks
 * whether any configured path has unsaved changes and, if so, asks the user before running the
 * inherited save. A background thread then waits for a REBOOT_FINISHED property change when the
 * communication manager's reboot type calls for it. After that it opens a dialog showing the UPnP
 * status table in manual mode. The mutex and the rebootFinished flag are shared between
 * propertyChange and that thread.
 */
package com.welvotor.ui.commands.upnpStatus;

import com.welvotor.data.CommunicationManager;
import com.welvotor.phoenix.data.impl.QueryUtil;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.fileMenu.save.AbstractSaveCommand;
import com.welvotor.ui.dialog.GenericConfimationDialog;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class ManualUPnPStatusCommand extends AbstractSaveCommand implements
        PropertyChangeListener {

    /**
     * Lock and wait/notify monitor guarding rebootFinished; the waiting thread and propertyChange
     * both synchronize on it.
     */
    private Object mutex = new Object();
    private boolean rebootFinished;
    /**
     * Unresolved paths whose resolved forms are checked for unsaved changes; it starts empty, so
     * no save warning is shown until setSaveRequiredPaths supplies paths.
     */
    private List<String> saveRequiredPaths = new ArrayList<String>();

    @Override
    protected void doExecuteCommand() {
        synchronized (mutex) {
            // Reset under the lock before the listener is registered, so a finish recorded by an
            // earlier run cannot let this run skip its wait, while a finish arriving after this
            // point is still kept.
            rebootFinished = false;
        }
        getCommunicationManager().addPropertyChangeListener("REBOOT_FINISHED",
                this);
        boolean warningRequired = false;
        if (getDb().isLiveSystem()) {
            // Each unresolved path may expand to several concrete paths, and the first dirty one
            // ends both loops; e.g. with paths A and B, where A resolves to A1 and A2 and A2 is
            // dirty, B is never resolved.
            for (String unresolvedPath : saveRequiredPaths) {
                for (String checkPath : QueryUtil.resolvePath(unresolvedPath)) {
                    if (getDataManager().isDirty(checkPath)) {
                        warningRequired = true;
                        break;
                    }
                }
                if (warningRequired) {
                    break;
                }
            }
        }
        // The inherited save runs only if the user confirms; when no warning is needed nothing is
        // saved here and the flow goes straight on to the status dialog.
        if (warningRequired) {
            GenericConfimationDialog dialog = new GenericConfimationDialog(
                    this, "manualUPnPStatusCommand.saveWarning");
            AWTEventThreadHelper.showDialog(dialog);
            if (dialog.isConfirmed()) {
                super.doExecuteCommand();
            }
        }
        // The wait happens on a new thread, so doExecuteCommand returns without blocking the
        // caller while the reboot completes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With REBOOT_NOW or REBOOT_ON_LOCKDOWN the thread waits on mutex until
                // propertyChange calls notifyAll; if that notify came before the wait began, the
                // recorded rebootFinished flag lets the thread go on without waiting.
                if (shouldWaitForReboot()) {
                    synchronized (mutex) {
                        try {
                            // The loop re-checks the flag after each wakeup; an interrupt ends the
                            // wait early and the dialog still opens.
                            while (!rebootFinished) {
                                mutex.wait();
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                }
                new LoadingDialog("Manual_Port_Forward_Title", 500, 300) {

                    @Override
                    protected ValidatingFormModel createFormModel() {
                        // create form model for input object only
                        return FormModelHelper.createFormModel(getDb()
                                .getUpnpStatus(), "UPnPStatusForm");
                    }

                    @Override
                    protected Form createForm() {
                        // true selects the manual layout, which has no state column.
                        return new UPnPStatusForm(getFormModel(), true);
                    }

                    @Override
                    protected String getCancelCommandId() {
                        return "Button_Close";
                    }

                    @Override
                    protected Object[] getCommandGroupMembers() {
                        return new AbstractCommand[] { getCancelCommand() };
                    }
                }.showDialog();
            }
        }).start();
    }

    /**
     * True only for REBOOT_NOW and REBOOT_ON_LOCKDOWN; any other reboot type, null included, lets
     * the dialog open at once.
     */
    private boolean shouldWaitForReboot() {
        CommunicationManager.RebootType rebootType = getCommunicationManager()
                .getRebootType();
        return rebootType == CommunicationManager.RebootType.REBOOT_NOW
                || rebootType == CommunicationManager.RebootType.REBOOT_ON_LOCKDOWN;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        synchronized (mutex) {
            // Any event delivered to this listener marks the reboot as finished; the event's
            // contents are not inspected.
            rebootFinished = true;
            mutex.notifyAll();
        }
    }
    
    public void setSaveRequiredPaths(List<String> saveRequiredPaths) {
        this.saveRequiredPaths = saveRequiredPaths;
    }

    @Override
    public boolean isEnabled(CommandState newState) {
        // Enabled in every command state.
        return true;
    }

    @Override
    protected boolean showConfirmationDialog() {
        // Hooks of the inherited save: it shows no confirmation of its own, and isForceSave below
        // makes it forced.
        return false;
    }

    @Override
    protected boolean isForceSave() {
        return true;
    }

}
