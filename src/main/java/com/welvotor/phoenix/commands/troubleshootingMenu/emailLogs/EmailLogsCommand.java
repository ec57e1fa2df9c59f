/*
 * Registers the configuration action and then the log action, so configuration is written into the
 * archive first. It then shows the email logs dialog with that helper. The command is enabled in
 * every state.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.emailLogs;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;

public class EmailLogsCommand extends PhoenixCommand {

  @Override
  protected void doExecuteCommand() {

    EmailFilesHelper helper = new EmailFilesHelper();
    helper.addAction(EmailConfigAction.name, new EmailConfigAction(getCommunicationManager()));
    helper.addAction(EmailLogsAction.name, new EmailLogsAction());

    new EmailLogsDialog(helper).showDialog();
  }

  @Override
  public boolean isEnabled(CommandState newState) {
    return true;
  }

}
