/*
 * Splits a console input line into a command name, positional arguments and options. The name is
 * the text before the first space. The rest is split on single spaces: words starting with '-'
 * become options, optionally written -name=value, and all other words become arguments. A
 * double-quoted argument or option value may span spaces, and its outer quotes are stripped. A
 * line with no space leaves argsString null and both collections empty.
 */
package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ParsedCommand {
    private String commandName;
    private String argsString;
    /**
     * Maps each option name to its value. A flag without '=' maps to null, which is what separates
     * hasOption from hasOptionValue, and a repeated option keeps its last value.
     */
    private HashMap<String, String> options = new HashMap<String, String>();
    private List<String> args = new ArrayList<String>();
    
    public ParsedCommand(String command) {
        int splitIndex = command.indexOf(' ');
        if(splitIndex == -1) {
            commandName = command;
        } else {
            commandName = command.substring(0, splitIndex);
            // Starts at the space and is trimmed, so extra surrounding spaces are dropped; for
            // example, "get  a" gives argsString "a".
            argsString = command.substring(splitIndex).trim();
            parseCommandString(argsString);
        }
    }
    
    public String getCommandName() {
        return commandName;
    }
    
    public String getArgsString() {
        return argsString;
    }

    private void parseCommandString(String commandArgs) {
        args.clear();
        options.clear();
        // Splitting on a single space turns doubled spaces into empty tokens, which become
        // empty-string arguments: "a  b" gives the arguments "a", "", "b". Inside quotes, the
        // re-join below puts the spacing back.
        String[] split = commandArgs.split(" "); //$NON-NLS-1$
        try {
            for(int i = 0; i < split.length; i++) {
                String str = split[i];
                if(str.startsWith("-")) { //$NON-NLS-1$
                    String option = str.substring(1);
                    String value = null;
                    int splitIndex = option.indexOf('=');
                    if(splitIndex != -1) {
                        value = option.substring(splitIndex + 1);
                        option = option.substring(0, splitIndex);
                        if(value.startsWith("\"")) { //$NON-NLS-1$
                            // Appends the next token with one space until a token ends in a quote.
                            // For example, -msg="a b" arrives as the tokens -msg="a and b", which
                            // gives the value a b.
                            while(!value.endsWith("\"")) { //$NON-NLS-1$
                                // Running past the last token throws IndexOutOfBoundsException,
                                // which the catch below turns into the unmatched-quote error.
                                String nextStr = split[++i];
                                value = value + " " + nextStr; //$NON-NLS-1$
                            }
                            value = value.substring(1, value.length() - 1);
                        }
                    }
                    options.put(option, value);
                } else {
                    if(str.startsWith("\"")) { //$NON-NLS-1$
                        while(!str.endsWith("\"")) { //$NON-NLS-1$
                            String nextStr = split[++i];
                            str = str + " " + nextStr; //$NON-NLS-1$
                        }
                        str = str.substring(1, str.length() - 1);
                    }
                    args.add(str);
                }
            }
        } catch(IndexOutOfBoundsException e) {
            // Thrown out of the constructor, so an unbalanced quote means no ParsedCommand is
            // created.
            throw new RuntimeException("Could not find matching \""); //$NON-NLS-1$
        }
    }
    
    public boolean hasOptions() {
        return !options.isEmpty();
    }
    
    public boolean hasOption(String option) {
        return options.containsKey(option);
    }
    
    public boolean hasOptionValue(String option) {
        // False both when the option is absent and when it was given without '='.
        return options.get(option) != null;
    }
    
    public String getOptionValue(String option) {
        return options.get(option);
    }
    
    public Set<String> getOptions() {
        return options.keySet();
    }
    
    public boolean hasArgs() {
        return !args.isEmpty();
    }

    public boolean hasArgs(int num) {
        // True for at least num arguments, not only for exactly num.
        return args.size() >= num;
    }

    public boolean hasArg(int index) {
        return index < args.size();
    }
    
    public String getArg(int index) {
        return args.get(index);
    }

    public List<String> getArgs() {
        return args;
    }
}
