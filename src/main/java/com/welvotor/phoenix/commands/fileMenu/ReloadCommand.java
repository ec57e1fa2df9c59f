/*
 * Reloads data from the connected system, enabled only in the SYSTEM state. The active form is
 * saved first, and the user is asked to confirm when the data manager holds unsaved changes. The
 * rest of the work is queued on the Swing event thread. There the form's validation and saving are
 * switched off, an empty page is shown, and the reload runs inside a progress dialog. A failed
 * reload is retried for as long as the user confirms the retry dialog. The view that was active at
 * the start is then shown again.
 */
package com.welvotor.phoenix.commands.fileMenu;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.GenericConfimationDialog;
import com.welvotor.phoenix.common.ui.GenericProgressDialog;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.views.AbstractLoadableView;
import com.welvotor.phoenix.views.AbstractValidatedView;

import javax.swing.SwingUtilities;

import org.springframework.richclient.application.PageComponent;

public class ReloadCommand extends PhoenixCommand {
    /**
     * An instance field, so each execution overwrites it; the queued runnable reads it when it
     * restores the view.
     */
    private String currentView;
    /**
     * A field rather than a local because the anonymous Runnable assigns it, and Java only lets
     * inner classes capture effectively final locals.
     */
    private boolean reloaded = false;

    @Override
    protected void doExecuteCommand() {
        currentView =
                getApplicationWindow().getPage().getActiveComponent().getId();
        final PageComponent activeComponent =
                getApplicationWindow().getPage().getActiveComponent();

        if (activeComponent instanceof AbstractLoadableView) {
            ((AbstractLoadableView) activeComponent).rememberSelectedIndices();
            //saveForm() is called to save changes on any form.
            ((AbstractLoadableView) activeComponent).saveForm();
        }

        //Deferred so that the dialogs aren't displayed
        //before pending events have been processed.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                GenericConfimationDialog confimDlg =
                        new GenericConfimationDialog(getText(),
                                "ReloadCommand.confirm");
                boolean reload = true;
                // Clean data reloads without asking; only dirty data brings up the confirmation.
                if (getDataManager().isDirty()) {
                    confimDlg.showDialog();
                    reload = confimDlg.isConfirmed();
                }

                if (reload) {
                    //This blocks any content in current form from being saved
                    if (activeComponent instanceof AbstractValidatedView)
                        ((AbstractValidatedView)activeComponent).setValidating(false);
                    if (activeComponent instanceof AbstractLoadableView)
                        ((AbstractLoadableView)activeComponent).setSaving(false);

                    getApplicationWindow().showPage("EmptyView");
                    new GenericProgressDialog(
                            getApplicationWindow().getControl(), getText(),
                            "RELOAD_Wait", new Runnable() {
                        @Override
                        public void run() {
                            GenericConfimationDialog retryDlg =
                                    new GenericConfimationDialog("ERROR",
                                            "ReloadCommand.failed.label");
                            // Reset on each run because the field keeps its value from the
                            // previous execution.
                            reloaded = false;
                            // Each attempt that throws shows the retry dialog, and the loop
                            // repeats while nothing has loaded and the user confirmed. For
                            // example, a first failure followed by "yes" gives a second attempt,
                            // and success on that attempt ends the loop.
                            do {
                                try {
                                    getDataManager().reload();
                                    reloaded = true;
                                } catch (TSDataAccessException e) {
                                    retryDlg.showDialog();
                                    logger.error("Failed to reload", e);
                                }
                            } while (!reloaded && retryDlg.isConfirmed());
                        }
                    });
                    // Shows the view id captured when the command started.
                    getApplicationWindow().showPage(currentView);
                }
        }});
    }

    /* (non-Javadoc)
     * @see com.welvotor.phoenix.commands.PhoenixCommand#isEnabled(com.welvotor.phoenix.commands.CommandState)
     */
    @Override
    public boolean isEnabled(CommandState newState) {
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
}
