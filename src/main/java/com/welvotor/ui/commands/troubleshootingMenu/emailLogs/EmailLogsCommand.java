/*
 * Runs the troubleshooting action that gathers files to email. It registers the configuration
 * action first and the log action second, so their entries appear in the zip in that order. The
 * helper is then passed to the email logs dialog.
 */
package com.welvotor.ui.commands.troubleshootingMenu.emailLogs;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;

public class EmailLogsCommand extends PhoenixCommand {

    @Override
    protected void doExecuteCommand() {
        EmailFilesHelper filesHelper = new EmailFilesHelper();
        filesHelper.addAction(EmailConfigAction.name, new EmailConfigAction(getCommunicationManager()));
        filesHelper.addAction(EmailLogsAction.name, new EmailLogsAction());
        EmailLogsDialog dialog = new EmailLogsDialog(filesHelper);
        dialog.showDialog();
    }

    /**
     * Enabled in every command state.
     */
    public boolean isEnabled(CommandState newState) {
        return true;
    }

}
