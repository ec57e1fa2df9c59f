/*
 * Reads path=value lines from a local text file and writes each value through the data manager,
 * with one set call per line. Lines without '=' are posted and skipped. Any exception, whether
 * from opening the file or from a set, ends the loop and posts its message. The format matches
 * what ExportConsoleCommand writes.
 */
package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ImportConsoleCommand extends ConsoleCommand {
    
    private CommunicationManager communicationManager;
    public static final String name = "import"; //$NON-NLS-1$
    private static final String DEFAULT_FILE = "ConfigurationValues.txt"; //$NON-NLS-1$
    
    public ImportConsoleCommand(ConsoleDocument doc, CommunicationManager communicationManager) {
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
        builder.append("Usage: import [Options]"); //$NON-NLS-1$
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

        // Timing starts before the file is opened, so the posted time includes reading the file.
        long cmdStart = System.currentTimeMillis();
        String file = DEFAULT_FILE;
        if(command.hasOption("file")) { //$NON-NLS-1$
            file = command.getOptionValue("file"); //$NON-NLS-1$
        }
        
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            int importCount = 0;
            while(line != null) {
                // Splits at the first '=', so a value may itself contain '='. For example, "a/b =
                // x=y" gives the path "a/b" and the value "x=y" after trimming.
                int i = line.indexOf('=');
                if(i != -1) {
                    // A new bunch for each line, so every line goes out in its own set call.
                    DataBunch bunch = new DataBunch();
                    String path = line.substring(0, i).trim();
                    String value = line.substring(i + 1).trim();
                    bunch.add(new DataEntry(path, value), true);
                    if(command.hasOption("d")) { //$NON-NLS-1$
                        for(DataEntry entry : bunch.getEntries()) {
                            entry.setDirectToBox(true);
                        }
                    }
                    // A failure here stops the rest of the file. Lines already set stay set, and
                    // no count is posted.
                    getDataManager().set(bunch);
                    // Counts the entries in the bunch after set returns, rather than counting
                    // lines.
                    importCount += bunch.getEntries().size();
                } else {
                    post("Failed to parse line: " + line); //$NON-NLS-1$
                }
                line = reader.readLine();
            }
            long cmdEnd = System.currentTimeMillis();
            post("Imported " + importCount + " values in " + (cmdEnd - cmdStart) + " ms"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } catch(Exception e) {
            post(e.getLocalizedMessage());
        } finally {
            try {
                // Null when opening the file failed.
                if(reader != null) {
                    reader.close();
                }
            } catch(IOException e) {
            }
        }
    }

    @Override
    public void tabPressed(String parm, int index) {
        // No tab completion for this command
    }
}
