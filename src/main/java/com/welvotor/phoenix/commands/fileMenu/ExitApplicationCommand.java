/*
 * Closes the running rich-client application through its singleton instance when executed, and
 * leaves exit enabled whatever the command state is.
 */
package com.welvotor.phoenix.commands.fileMenu;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;

import org.springframework.richclient.application.Application;

public class ExitApplicationCommand extends PhoenixCommand {

    @Override
    protected void doExecuteCommand() {
        Application.instance().close();

    }

    /* (non-Javadoc)
     * @see com.welvotor.phoenix.commands.PhoenixCommand#isEnabled(com.welvotor.phoenix.commands.CommandState)
     */
    @Override
    public boolean isEnabled(CommandState newState) {
        // Returns true for every CommandState value, so exit never gets disabled.
        return true;
    }

}
