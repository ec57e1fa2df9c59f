/*
 * Opens a dialog for editing the auto attendant fall-through time. The anonymous dialog owns one
 * settings object, one form bound to that object and one loader, and each part works on the same
 * settings instance: the loader fetches into it, and the form edits it. The loader gets the
 * command's communication manager each time the dialog asks for it, so it uses whatever connection
 * the command has at that moment. The command is enabled in the FILE and SYSTEM states.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.autoAttendants;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import javax.swing.JComponent;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class AutoAttendantsCommand extends PhoenixCommand {

  @Override
  protected void doExecuteCommand() {
    // The title is a message key, and the numbers are the dialog's width and height.
    new LoadableApplicationDialog<AutoAttendantsSettings>("AutoAttendantsSettingsForm.Title", 488, 125) {

      // Created before the form so that the form on the next lines can be bound to this exact
      // instance.
      private AutoAttendantsSettings autoAttendantsSettings = new AutoAttendantsSettings();

      private AutoAttendantsSettingsLoader loader = new AutoAttendantsSettingsLoader();

      private AutoAttendantsSettingsForm form = new AutoAttendantsSettingsForm(autoAttendantsSettings);

      @Override
      protected Object[] getCommandGroupMembers() {
        return new AbstractCommand[] { getDefaultCommand(), getFinishCommand(), getCancelCommand() };
      }

      @Override
      protected JComponent createForm() {
        // The form is registered with the dialog before its page is built from it.
        addCommitableForm(form);
        return new FormBackedDialogPage(form).getControl();
      }

      @Override
      protected AbstractModelLoader<AutoAttendantsSettings> getLoader() {
        loader.setCommunicationManager(AutoAttendantsCommand.this.getCommunicationManager());
        return loader;
      }

      @Override
      protected ChangeSetProvider getChangeSetProvider() {
        // No change set provider is supplied for this dialog.
        return null;
      }

      @Override
      protected AutoAttendantsSettings getModelObject() {
        return autoAttendantsSettings;
      }

    }.showDialog();
  }

  @Override
  public boolean isEnabled(CommandState newState) {
    switch (newState) {
    case INITIAL:
      return false;
    case FILE:
      return true;
    case SYSTEM:
      return true;
    }

    // Covers any CommandState constant not named in the switch, so a state added later starts out
    // disabled.
    return false;
  }
}
