/*
 * Opens a call logging dialog when the command runs, and enables the command only in the SYSTEM
 * state. The dialog is an anonymous LoadableApplicationDialog that holds one CallLog and one
 * CallLogLoader. The form edits that same CallLog object. The loader returned by getLoader is
 * given the command's communication manager each time it is requested.
 */
package com.welvotor.phoenix.commands.toolsMenu.callLoggingOutput;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import javax.swing.JComponent;

import org.springframework.richclient.dialog.FormBackedDialogPage;

public class CallLoggingOutputCommand extends PhoenixCommand
{
    @Override
    protected void doExecuteCommand()
    {
        // The dialog is built again on each execution, so every opening gets its own new CallLog
        // and loader.
        new LoadableApplicationDialog<CallLog>(
                "CALL_LOGGING",
                447,
                376)
        {
            private CallLogLoader loader = new CallLogLoader();
            private CallLog callLog = new CallLog();

            @Override
            protected JComponent createForm()
            {
                CallLogForm form = new CallLogForm(callLog);

                // Unlike the click-to-dial dialog, this form is registered with addCommitableForm.
                addCommitableForm(form);
                return new FormBackedDialogPage(form).getControl();
            }

            @Override
            protected AbstractModelLoader<CallLog> getLoader()
            {
                // The manager is set on every call rather than once, so the loader uses whatever
                // manager the command holds when loading starts.
                loader.setCommunicationManager(CallLoggingOutputCommand.this.getCommunicationManager());
                return loader;
            }

            @Override
            protected ChangeSetProvider getChangeSetProvider()
            {
                return null;
            }

            @Override
            protected CallLog getModelObject()
            {
                return callLog;
            }
        }.showDialog();
    }

    @Override
    public boolean isEnabled(CommandState newState)
    {
        // Only SYSTEM returns true. INITIAL, FILE and any other state return false.
        switch (newState)
        {
        case INITIAL:
            return false;

        case FILE:
            return false;

        case SYSTEM:
            return true;

        default:
            return false;
        }
    }
}
