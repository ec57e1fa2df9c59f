/*
 * Console command "at" that sends its argument text, prefixed with "AT|", as the value of a
 * CommandEntry at /db/System/at_cmd_with_response, then posts the executed entry or the error
 * message. It refuses to run when the communication manager is connected to a file, and prints
 * usage when no arguments are given.
 */
package com.welvotor.ui.commands.toolsMenu.terminalWindow;

import com.welvotor.phoenix.commands.toolsMenu.terminalWindow.ParsedCommand;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.CommandEntry;

public class ATConsoleCommand extends XPathTabCompleteSupport {
  private CommunicationManager communicationManager;

  public ATConsoleCommand(ConsoleDocument doc, CommunicationManager communicationManager) {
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

  public String commandHelp() {
    return "Usage: at Command (eg. !TS?00001)";
  }

  public void notifyCommandEntered(ParsedCommand command) {
    if (communicationManager.isFile()) {
      post("Not supported when connected to a file.");
      return;
    }

    if (command.hasArgs()) {
      CommandEntry entry = new CommandEntry("/db/System/at_cmd_with_response");
      String atCmd = "AT|";
      // Example: "at !TS?00001" builds the value "AT|!TS?00001".
      atCmd += command.getArgsString();
      entry.setValue(atCmd);

      try {
        getDataManager().execute(entry);
        // Posted after execute so the output shows the entry's path and parameters as formatted by
        // ConsoleCommand.post(AbstractEntry).
        post(entry);
      } catch (TSDataAccessException e) {
        post(e.getLocalizedMessage());
      }
    } else {
      post(commandHelp());
    }
  }

  public static final String name = "at";
}
