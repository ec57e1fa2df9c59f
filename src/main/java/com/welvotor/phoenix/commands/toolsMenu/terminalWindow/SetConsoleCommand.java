/*
 * Writes one value to a system URL through the data manager and posts the resulting entries. The
 * first argument is the path and the optional second one is the value. -d and any -name=value
 * options are applied to the entry before a single set call. The bunch is kept local rather than
 * in a field, so this command offers no cancellation.
 */
package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;

public class SetConsoleCommand extends XPathTabCompleteSupport {
    
    private CommunicationManager communicationManager;
    public static final String name = "set"; //$NON-NLS-1$
    
    public SetConsoleCommand(ConsoleDocument doc, CommunicationManager communicationManager) {
        super(doc);
        this.communicationManager = communicationManager;
    }

    public DataManager getDataManager() {
        return communicationManager.getDataManager();
    }
    
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String commandHelp() {
        StringBuilder builder = new StringBuilder();
        builder.append("Usage: set [Options] SystemURL [Value]"); //$NON-NLS-1$
        builder.append("\n"); //$NON-NLS-1$
        builder.append("    Options: -d Direct to box"); //$NON-NLS-1$
        builder.append("\n"); //$NON-NLS-1$
        builder.append("             -parameter=value Add a command parameter"); //$NON-NLS-1$
        return builder.toString();
    }
    
    @Override
    public void notifyCommandEntered(ParsedCommand command) {
        if(!communicationManager.isConnected()) {
            post("Not Connected"); //$NON-NLS-1$
            return;
        }
        if(command.hasArgs()) {
            String path = command.getArg(0);
            // Without a second argument, the entry is set to an empty string.
            String value = ""; //$NON-NLS-1$
            if(command.hasArg(1)) {
                // Only the second argument is taken, so a value containing spaces must be quoted,
                // as in set a/b "x y".
                value = command.getArg(1);
            }
            DataBunch bunch = new DataBunch();
            bunch.add(new DataEntry(path, value), true);
            if(command.hasOption("d")) { //$NON-NLS-1$
                for(DataEntry entry : bunch.getEntries()) {
                    entry.setDirectToBox(true);
                }
            }
            // Options that have values become entry parameters; flags such as -d are skipped.
            for(String option : command.getOptions()) {
                if(command.hasOptionValue(option)) {
                    for(DataEntry entry : bunch.getEntries()) {
                        entry.getParamters().put(option, command.getOptionValue(option));
                    }
                }
            }
            
            try {
                getDataManager().set(bunch);
                // Entries are posted after set returns and show whatever set left in them.
                for(DataEntry entry : bunch.getEntries()) {
                    post(entry);
                }
            } catch(TSDataAccessException e) {
                post(e.getLocalizedMessage());
            }
        } else {
            post(commandHelp());
        }
    }

}
