/*
 * Console command "clear" that empties the console document, ignoring any arguments; tab
 * completion does nothing.
 */
package com.welvotor.ui.commands.toolsMenu.terminalWindow;

import com.welvotor.phoenix.commands.toolsMenu.terminalWindow.ParsedCommand;

public class ClearConsoleCommand extends ConsoleCommand {

  public ClearConsoleCommand(ConsoleDocument doc) {
    super(doc);
  }

  @Override
  public String commandHelp() {
    return "Usage: " + name;
  }

  @Override
  public String getName() {
    return name;
  }

  public void notifyCommandEntered(ParsedCommand command) {
    // Runs on the thread started by runCommand, so clear() hands the document change to the Swing
    // event thread.
    clear();
  }

  public void tabPressed(String parm, int index) {
  }

  public static final String name = "clear";
}
