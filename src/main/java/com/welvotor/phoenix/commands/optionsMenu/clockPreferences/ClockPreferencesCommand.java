/*
 * Opens a dialog for editing one ClockPreferences object each time the command runs, and enables
 * the command only in the FILE and SYSTEM states. Each run creates a new anonymous
 * LoadableApplicationDialog whose preferences object, loader and form are built together. The form
 * and getModelObject therefore share one instance, and the loader receives the command's
 * communication manager in getLoader.
 */
package com.welvotor.phoenix.commands.optionsMenu.clockPreferences;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import javax.swing.JComponent;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class ClockPreferencesCommand extends PhoenixCommand {

    @Override
    protected void doExecuteCommand() {
        new LoadableApplicationDialog<ClockPreferences>("OPT_CLOCK_DialogTitle",
                463, 57) {

            // One instance is shared by the form and by getModelObject.
            private ClockPreferences clockPreferences = new ClockPreferences();
            private ClockPreferencesLoader loader = new ClockPreferencesLoader();
            // Must come after clockPreferences, because field initialisers run in textual order.
            private ClockPreferencesForm form = new ClockPreferencesForm(
                    clockPreferences);

            
            @Override
            protected Object[] getCommandGroupMembers() {
                // The dialog shows three commands, in this order: default, finish, cancel.
                return new AbstractCommand[]{getDefaultCommand(), getFinishCommand(),
                        getCancelCommand()};
            }

            @Override
            protected JComponent createForm() {
                // The form is registered as committable before being wrapped in a
                // FormBackedDialogPage, whose control becomes the dialog body.
                addCommitableForm(form);
                return new FormBackedDialogPage(form).getControl();
            }

            @Override
            protected AbstractModelLoader<ClockPreferences> getLoader() {
                // The enclosing command's manager is set on each call, before the loader is
                // returned.
                loader.setCommunicationManager(ClockPreferencesCommand.this.getCommunicationManager());
                return loader;
            }

            @Override
            protected ChangeSetProvider getChangeSetProvider() {
                // This dialog supplies no change-set provider.
                return null;
            }

            @Override
            protected ClockPreferences getModelObject() {
                return clockPreferences;
            }
        }.showDialog();
    }

    @Override
    public boolean isEnabled(CommandState newState) {
    // For example, FILE and SYSTEM give true, while INITIAL and every other state give false.
    switch(newState)
    {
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
