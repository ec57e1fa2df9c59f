/*
 * Runs whatever command is registered as "explicitDiscoveryCommand" in the window's command
 * manager, and is enabled only in the INITIAL state.
 */
package com.welvotor.phoenix.commands.fileMenu;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;

import org.springframework.richclient.command.AbstractCommand;

public class OpenWelvoTorCommand extends PhoenixCommand {

    @Override
    protected void doExecuteCommand() {
        // The lookup result is cast to AbstractCommand, so the registered command must be of that
        // type.
        AbstractCommand ec = (AbstractCommand) getApplicationWindow()
                .getCommandManager().getCommand("explicitDiscoveryCommand");
        ec.execute();
    }

    /* (non-Javadoc)
     * @see com.welvotor.phoenix.commands.PhoenixCommand#isEnabled(com.welvotor.phoenix.commands.CommandState)
     */
    @Override
    public boolean isEnabled(CommandState newState) {
        // Only INITIAL returns true; FILE and SYSTEM both disable the command.
        switch(newState) {
        case INITIAL: {
            return true;
        }
        case FILE: {
            return false;
        }
        case SYSTEM: {
            return false;
        }
        }

        return false;
    }
}
