/*
 * Console command "cmd" that executes a command entry at a given system path, optionally with a
 * value and named parameters taken from options of the form -name=value. With the -a option it
 * runs an asynchronous command whose sequence events are posted while it runs, blocks until
 * cancelCommand clears cmdRunning, then executes a second entry on the same path with no observer.
 * It requires an active connection and prints usage when no arguments are given.
 */
package com.welvotor.ui.commands.toolsMenu.terminalWindow;

import com.welvotor.phoenix.commands.toolsMenu.terminalWindow.ParsedCommand;

import com.welvotor.data.AbstractEntry;
import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.AsyncCommandEntry;
import com.welvotor.data.impl.AsyncSequenceObserver;
import com.welvotor.data.impl.CommandEntry;

public class CmdConsoleCommand extends XPathTabCompleteSupport implements AsyncSequenceObserver {
  private CommunicationManager communicationManager;

  public CmdConsoleCommand(ConsoleDocument doc, CommunicationManager communicationManager) {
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
    return "Usage: cmd [Options] SystemURL [Value]\n    Options: -a Async command\n             -parameter=value Add a command parameter";
  }

  public void notifyCommandEntered(ParsedCommand command) {
    if (!communicationManager.isConnected()) {
      post("Not Connected");
      return;
    }
    if (command.hasArgs()) {
      if (command.hasOption("a")) {
        executeAsyncCommand(command);
      } else {
        executeCommand(command);
      }
    } else {
      post(commandHelp());
    }
  }

  /**
   * The wait loop keeps the worker thread from runCommand busy, so the window's
   * notifyEnterComplete is not called until the command is cancelled.
   */
  private void executeAsyncCommand(ParsedCommand command) {
    String path = command.getArg(0);
    cmdRunning = true;
    post("CRTL-C to stop");
    AsyncCommandEntry entry = new AsyncCommandEntry(path, this);

    if (command.hasArg(1)) {
      entry.setValue(command.getArg(1));
    }
    addParametersToCommand(command, entry);
    try {
      getDataManager().execute(entry);
      post(entry);
    } catch (TSDataAccessException e) {
      post(e.getLocalizedMessage());
    }
    // Polls every 500 ms; interrupts are ignored, so only cancelCommand ends the loop.
    while (cmdRunning) {
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
      }
    }
    // The second entry repeats the path, value and parameters but has no observer, and any error
    // from it is ignored.
    AsyncCommandEntry entry2 = new AsyncCommandEntry(path);
    if (command.hasArg(1)) {
      entry2.setValue(command.getArg(1));
    }
    addParametersToCommand(command, entry2);
    try {
      getDataManager().execute(entry2);
    } catch (TSDataAccessException e1) {
    }
  }
  private void executeCommand(ParsedCommand command) {
    String path = command.getArg(0);
    CommandEntry entry = new CommandEntry(path);
    if (command.hasArg(1)) {
      entry.setValue(command.getArg(1));
    }
    addParametersToCommand(command, entry);
    try {
      getDataManager().execute(entry);
      post(entry);
    } catch (TSDataAccessException e) {
      post(e.getLocalizedMessage());
    }
  }

  /**
   * Only options that carry a value become parameters, keyed by option name; options without a
   * value are skipped.
   */
  private void addParametersToCommand(ParsedCommand command, AbstractEntry entry) {
    for (String option : command.getOptions()) {
      if (command.hasOptionValue(option)) {
        entry.getParamters().put(option, command.getOptionValue(option));
      }
    }
  }

  @Override
  public void cancelCommand() {
    cmdRunning = false;
  }

  public static final String name = "cmd";

  /**
   * Set true at the start of an async run; cancelCommand sets it false, which both ends the wait
   * loop and stops sequenceEvent from posting.
   */
  public boolean cmdRunning = false;

  @Override
  public void sequenceEvent(AsyncCommandEntry entry, String seqID, String seqEventData) {
    // Events arriving after cancellation are dropped.
    if (cmdRunning) {
      post(seqEventData);
    }
  }
}
