/*
 * Queries one configuration value directly from the connected system's binary wrapper, bypassing
 * the data manager. It then posts the text the wrapper writes into a StringBuffer. The table name
 * is the only positional argument; box, mode, line, ring and offset come from options and default
 * to 0.
 */
package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

import com.welvotor.comm.api.TSBinaryWrapper;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;

public class RawConsoleCommand extends XPathTabCompleteSupport {

    private CommunicationManager communicationManager;
    public static final String name = "rawget"; //$NON-NLS-1$
    
    public RawConsoleCommand(ConsoleDocument doc, CommunicationManager communicationManager) {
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
        builder.append("Usage: rawget [Options] CmdTableName"); //$NON-NLS-1$
        builder.append("\n"); //$NON-NLS-1$
        builder.append("    Options: -b Box [default: 0]"); //$NON-NLS-1$
        builder.append("\n"); //$NON-NLS-1$
        builder.append("             -m Mode [default: 0]"); //$NON-NLS-1$
        builder.append("\n"); //$NON-NLS-1$
        builder.append("             -l Line [default: 0]"); //$NON-NLS-1$
        builder.append("\n"); //$NON-NLS-1$
        builder.append("             -r Ring [default: 0]"); //$NON-NLS-1$
        builder.append("\n"); //$NON-NLS-1$
        builder.append("             -o Offset [default: 0]"); //$NON-NLS-1$
        return builder.toString();
    }

    @Override
    public void notifyCommandEntered(ParsedCommand command) {
        // Only a system connection goes on; any other state gets the file message.
        if(!communicationManager.isSystem()) {
            post("Not supported when connected to a file."); //$NON-NLS-1$
        } else if(command.getArgs().size() == 1) {
            int mode = 0;
            int box = 0;
            int line = 0;
            int ring = 0; 
            int offset = 0;
            String cmdTableName = command.getArg(0);
            if(command.hasOption("m")) { //$NON-NLS-1$
                // The value must be given as -m=n. -m on its own yields null, and parseInt throws
                // NumberFormatException for null or non-numeric text, which propagates out of this
                // method. The other numeric options behave the same way.
                mode = Integer.parseInt(command.getOptionValue("m")); //$NON-NLS-1$
            }
            if(command.hasOption("b")) { //$NON-NLS-1$
                box = Integer.parseInt(command.getOptionValue("b")); //$NON-NLS-1$
            }
            if(command.hasOption("l")) { //$NON-NLS-1$
                line = Integer.parseInt(command.getOptionValue("l")); //$NON-NLS-1$
            }
            if(command.hasOption("r")) { //$NON-NLS-1$
                ring = Integer.parseInt(command.getOptionValue("r")); //$NON-NLS-1$
            }
            if(command.hasOption("o")) { //$NON-NLS-1$
                offset = Integer.parseInt(command.getOptionValue("o")); //$NON-NLS-1$
            }
            TSBinaryWrapper wrapper = communicationManager.getConnectedSystem().getWrapper();
            StringBuffer buffer = new StringBuffer();
            // The wrapper takes box, mode, line, ring, table name and offset in that order, which
            // differs from the order the options are read above.
            wrapper.getConfigValue(box, mode, line, ring, cmdTableName, offset, buffer);
            // Posts whatever the wrapper wrote into the buffer.
            post(buffer.toString());
        } else {
            post(commandHelp());
        }
    }
}
