/*
 * Reads one or more system URLs through the data manager and writes each one to a local text file
 * as a path=value line. The entries are gathered in a DataBunch kept in a field while the command
 * runs, so cancelCommand can cancel it, and the field is cleared afterwards. Each entry is fetched
 * on its own, so a failure is posted and counted and the rest continue.
 */
package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class ExportConsoleCommand extends XPathTabCompleteSupport {
    
    private CommunicationManager communicationManager;
    public static final String name = "export"; //$NON-NLS-1$
    /**
     * ImportConsoleCommand reads the same default name, so an export and an import without -file
     * use the same file.
     */
    private static final String DEFAULT_FILE = "ConfigurationValues.txt"; //$NON-NLS-1$
    private DataBunch bunch = null;
    
    public ExportConsoleCommand(ConsoleDocument doc, CommunicationManager communicationManager) {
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
        builder.append("Usage: export [Options] SystemURLs"); //$NON-NLS-1$
        builder.append("\n"); //$NON-NLS-1$
        builder.append("    Options: -d Direct to box"); //$NON-NLS-1$
        builder.append("\n"); //$NON-NLS-1$
        builder.append("             -file=path file to write to [default: " + DEFAULT_FILE + "]");  //$NON-NLS-1$ //$NON-NLS-2$
        return builder.toString();
    }

    @Override
    public void notifyCommandEntered(ParsedCommand command) {
        if(!communicationManager.isConnected()) {
            post("Not Connected"); //$NON-NLS-1$
            return;
        }
        // Every positional argument is a path. Options given with no paths show the help.
        if(command.hasArgs()) {
            long cmdStart = System.currentTimeMillis();
            String file = DEFAULT_FILE;
            if(command.hasOption("file")) { //$NON-NLS-1$
                // -file=path overrides the default. A relative path resolves against the working
                // directory.
                file = command.getOptionValue("file"); //$NON-NLS-1$
            }
            bunch = new DataBunch();
            for(String path : command.getArgs()) {
                bunch.add(new DataEntry(path), true);
            }
            if(command.hasOption("d")) { //$NON-NLS-1$
                for(DataEntry entry : bunch.getEntries()) {
                    entry.setDirectToBox(true);
                }
            }
            // Every option that has a value is copied into each entry's parameter map, including
            // file itself. Flags without a value, such as -d, are skipped. For example, export
            // -file=out.txt -x=1 a b gives both entries the parameters file=out.txt and x=1.
            for(String option : command.getOptions()) {
                if(command.hasOptionValue(option)) {
                    for(DataEntry entry : bunch.getEntries()) {
                        entry.getParamters().put(option, command.getOptionValue(option));
                    }
                }
            }
            
            BufferedWriter writer = null;
            try {
                // FileWriter truncates an existing file.
                writer = new BufferedWriter(new FileWriter(file));
                int exportCount = 0;
                int failedCount = 0;
                for(DataEntry entry : bunch.getEntries()) {
                    try {
                        // Fetches one entry at a time instead of the whole bunch, so a failing
                        // path is reported and the loop goes on. Any Exception counts as a
                        // failure, including an error while writing.
                        getDataManager().get(entry);
                        writer.write(entry.getPath());
                        writer.write("="); //$NON-NLS-1$
                        writer.write(entry.getValue());
                        writer.newLine();
                        exportCount++;
                    } catch(Exception e) {
                        post("Failed to export " + entry.getPath() + " - " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
                        failedCount++;
                    }
                }
                long cmdEnd = System.currentTimeMillis();
                if(failedCount > 0) {
                    post("Failed to export " + failedCount + " values"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                // The elapsed time runs from cmdStart, so it covers option handling, fetching and
                // writing.
                post("Exported " + exportCount + " values in " + (cmdEnd - cmdStart) + " ms"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } catch(Exception e) {
                post(e.getLocalizedMessage());
            } finally {
                try {
                    // Closing flushes the buffered lines to the file. Any exception from closing
                    // is swallowed, and the summary already posted stands.
                    writer.close();
                } catch(Exception e) {
                }
            }
            // Cleared so that a later cancelCommand does nothing once the export has ended.
            bunch = null;
        } else {
            post(commandHelp());
        }
    }

    @Override
    public void cancelCommand() {
        // With no export in progress, bunch is null and nothing happens.
        if(bunch != null) {
            bunch.cancel();
        }
    }
    
}
