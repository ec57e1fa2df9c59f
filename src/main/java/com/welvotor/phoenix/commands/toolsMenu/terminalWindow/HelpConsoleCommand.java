/*
 * Posts the help text of every registered command, ordered by command name without regard to case.
 * The map is stored by reference, so commands put into it after construction are listed too.
 */
package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class HelpConsoleCommand extends XPathTabCompleteSupport {
    
    public static final String name = "?"; //$NON-NLS-1$
    private Map<String, ConsoleCommand> commands;
    
    public HelpConsoleCommand(ConsoleDocument doc, Map<String, ConsoleCommand> commands) {
        super(doc);
        this.commands = commands;
    }
    
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String commandHelp() {
        StringBuilder builder = new StringBuilder();
        builder.append(name);
        return builder.toString();
    }

    @Override
    public void notifyCommandEntered(ParsedCommand command) {
        ArrayList<String> sortedCommands = new ArrayList<String>();
        sortedCommands.addAll(commands.keySet());
        // Case-insensitive, so names sort alphabetically instead of putting all uppercase names
        // first.
        Collections.sort(sortedCommands, String.CASE_INSENSITIVE_ORDER);
        for(String cmd : sortedCommands) {
            // The list includes this command's own help, which is just "?".
            post(commands.get(cmd).commandHelp());
        }
    }

}
