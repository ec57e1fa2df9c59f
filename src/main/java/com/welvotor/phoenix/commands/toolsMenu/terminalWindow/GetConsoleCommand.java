/*
 * Reads a single system URL through the data manager and posts the entries that come back. The
 * DataBunch is kept in a field only while the request runs, so cancelCommand can cancel it, and it
 * is set back to null afterwards. The -d flag and any -name=value options are applied to the entry
 * before the single get call.
 */
package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;

public class GetConsoleCommand extends XPathTabCompleteSupport {

    private CommunicationManager communicationManager;
    public static final String name = "get"; //$NON-NLS-1$
    private DataBunch bunch = null;
    
    public GetConsoleCommand(ConsoleDocument doc, CommunicationManager communicationManager) {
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
        builder.append("Usage: get [Options] SystemURL"); //$NON-NLS-1$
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
            // Only the first positional argument is used; any extra ones are ignored.
            String path = command.getArg(0);
            bunch = new DataBunch();
            bunch.add(new DataEntry(path), true);
            if(command.hasOption("d")) { //$NON-NLS-1$
                for(DataEntry entry : bunch.getEntries()) {
                    entry.setDirectToBox(true);
                }
            }
            // Each option that has a value becomes an entry parameter. For example, get -d
            // -timeout=5 x marks the entry direct-to-box and adds timeout=5.
            for(String option : command.getOptions()) {
                if(command.hasOptionValue(option)) {
                    for(DataEntry entry : bunch.getEntries()) {
                        entry.getParamters().put(option, command.getOptionValue(option));
                    }
                }
            }
            
            try {
                // The whole bunch is fetched in one call. Entries are posted only after it
                // returns, so on TSDataAccessException only the message is shown.
                getDataManager().get(bunch);
                for(DataEntry entry : bunch.getEntries()) {
                    post(entry);
                }
            } catch(TSDataAccessException e) {
                post(e.getLocalizedMessage());
            }
            // Reached after a success or after a caught TSDataAccessException.
            bunch = null;
        } else {
            post(commandHelp());
        }
    }
    
    @Override
    public void cancelCommand() {
        if(bunch != null) {
            bunch.cancel();
        }
    }

}
