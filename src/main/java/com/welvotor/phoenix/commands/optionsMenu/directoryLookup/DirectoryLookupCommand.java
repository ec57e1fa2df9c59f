/*
 * Opens a dialog for editing one DirectoryLookupSettings object each time the command runs, and
 * enables the command only in the FILE and SYSTEM states. Each run creates a new anonymous
 * LoadableApplicationDialog whose settings object, loader and form are built together. The form
 * and getModelObject therefore share one instance, and getLoader gives the loader the command's
 * communication manager.
 */
package com.welvotor.phoenix.commands.optionsMenu.directoryLookup;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import javax.swing.JComponent;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class DirectoryLookupCommand extends PhoenixCommand {

    @Override
    protected void doExecuteCommand() {
        // The command itself is passed in place of a title key, which selects a different dialog
        // constructor from the other option commands.
        new LoadableApplicationDialog<DirectoryLookupSettings>(this,
                367, 111) {

            // The form and getModelObject share this one instance.
            private DirectoryLookupSettings directoryLookupSettings = new DirectoryLookupSettings();
            private DirectoryLookupSettingsLoader loader = new DirectoryLookupSettingsLoader();
            // Declared after directoryLookupSettings so that this initialiser can use it.
            private DirectoryLookupSettingsForm form = new DirectoryLookupSettingsForm(
                    directoryLookupSettings);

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
                // The form is registered as committable, then wrapped in a FormBackedDialogPage
                // whose control becomes the dialog body.
                addCommitableForm(form);
                return new FormBackedDialogPage(form).getControl();
            }

            @Override
            protected AbstractModelLoader<DirectoryLookupSettings> getLoader() {
                // The manager is taken from the enclosing command on each call.
                loader.setCommunicationManager(DirectoryLookupCommand.this.getCommunicationManager());
                return loader;
            }

            @Override
            protected ChangeSetProvider getChangeSetProvider() {
                // This dialog supplies no change-set provider.
                return null;
            }

            @Override
            protected DirectoryLookupSettings getModelObject() {
                return directoryLookupSettings;
            }
        }.showDialog();
    }

    @Override
    public boolean isEnabled(CommandState newState) {
        // For example, FILE and SYSTEM give true, while INITIAL and anything else give false.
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
