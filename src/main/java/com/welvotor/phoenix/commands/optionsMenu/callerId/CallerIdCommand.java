/*
 * Opens a dialog for editing one CallerIdSettings object each time the command runs, and enables
 * the command only in the FILE and SYSTEM states. Each run creates a new anonymous
 * LoadableApplicationDialog. That dialog creates its own settings object, loader and form
 * together, so the form and getModelObject refer to the same instance. The loader is given the
 * command's communication manager when getLoader is called and is then handed to the dialog.
 */
package com.welvotor.phoenix.commands.optionsMenu.callerId;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import javax.swing.JComponent;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class CallerIdCommand extends PhoenixCommand {

    @Override
    protected void doExecuteCommand() {
        new LoadableApplicationDialog<CallerIdSettings>(
                "CallerIdSettings.title",
                250,
                110) {

            // The form below is bound to this instance and getModelObject returns it too, so the
            // dialog and the form share one settings object.
            private CallerIdSettings callerIdSettings = new CallerIdSettings();
            private CallerIdSettingsLoader loader = new CallerIdSettingsLoader();
            // Declared after callerIdSettings so that this initialiser can use it; initialisers
            // run in textual order.
            private CallerIdSettingsForm form = new CallerIdSettingsForm(
                    callerIdSettings);

            @Override
            protected Object[] getCommandGroupMembers() {
                // The dialog shows three commands, in this order: default, finish, cancel.
                return new AbstractCommand[] {
                        getDefaultCommand(),
                        getFinishCommand() ,
                        getCancelCommand()
                };
            }

            @Override
            protected JComponent createForm() {
                // The form is registered with addCommitableForm before it is wrapped in a
                // FormBackedDialogPage, whose control becomes the dialog body.
                addCommitableForm(form);
                return new FormBackedDialogPage(form).getControl();
            }

            @Override
            protected AbstractModelLoader<CallerIdSettings> getLoader() {
                // The manager is read from the enclosing command on every call, so the loader uses
                // the command's manager at that moment.
                loader.setCommunicationManager(CallerIdCommand.this.getCommunicationManager());
                return loader;
            }

            @Override
            protected ChangeSetProvider getChangeSetProvider() {
                // This dialog supplies no change-set provider.
                return null;
            }

            @Override
            protected CallerIdSettings getModelObject() {
                return callerIdSettings;
            }
        }.showDialog();
    }

    @Override
    public boolean isEnabled(CommandState newState) {
        // For example, INITIAL gives false and both FILE and SYSTEM give true; any other state
        // falls to default and gives false.
        switch (newState)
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
