/*
 * Opens a read-only click-to-dial dialog when the command runs, and enables the command only in
 * the SYSTEM state. The anonymous dialog holds an ObjectListHolder that the loader fills and the
 * form displays. getLoader gives the loader the command's communication manager before returning
 * it. The button bar shows only the cancel command, under the "Button_Close" id.
 */
package com.welvotor.phoenix.commands.toolsMenu.clickToDial;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.model.ObjectListHolder;

import javax.swing.JComponent;

import org.springframework.richclient.dialog.FormBackedDialogPage;

public class ClickToDialCommand extends PhoenixCommand
{
    @Override
    protected void doExecuteCommand()
    {
        // The command itself is passed to the dialog, where the call logging dialog passes a
        // string id.
        new LoadableApplicationDialog<ObjectListHolder<ClickToDial>>(
                this,
                350,
                300)
        {
            private ClickToDialLoader loader = new ClickToDialLoader();
            private ObjectListHolder<ClickToDial> clickToDialList = new ObjectListHolder<ClickToDial>();

            @Override
            protected JComponent createForm()
            {
                // The form is not registered with addCommitableForm, and getChangeSetProvider
                // returns null. All table columns in ClickToDialForm are non-editable.
                ClickToDialForm form = new ClickToDialForm(clickToDialList);
                return new FormBackedDialogPage(form).getControl();
            }

            @Override
            protected AbstractModelLoader<ObjectListHolder<ClickToDial>> getLoader()
            {
                loader.setCommunicationManager(ClickToDialCommand.this.getCommunicationManager());
                return loader;
            }

            @Override
            protected ChangeSetProvider getChangeSetProvider()
            {
                return null;
            }

            @Override
            protected ObjectListHolder<ClickToDial> getModelObject()
            {
                return clickToDialList;
            }

            @Override
            protected String getCancelCommandId()
            {
                // Giving the cancel command this id makes it the dialog's close action.
                return "Button_Close";
            }

            @Override
            protected Object[] getCommandGroupMembers()
            {
                // The button group holds only the cancel command, so the dialog has no confirm
                // button.
                return new Object[] {getCancelCommand()};
            }
        }.showDialog();
    }

    @Override
    public boolean isEnabled(CommandState newState)
    {
        // INITIAL, FILE and any other state return false. Only SYSTEM enables the command.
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
