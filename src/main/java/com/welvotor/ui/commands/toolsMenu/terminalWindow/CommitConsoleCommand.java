/*
 * Console command "commit" that, when connected, writes a backup to
 * SystemDataManagerImpl.BACKUP_FILE and then commits the data manager, posting the error message
 * if either step fails. Arguments are ignored.
 */
package com.welvotor.ui.commands.toolsMenu.terminalWindow;

import com.welvotor.phoenix.commands.toolsMenu.terminalWindow.ParsedCommand;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.SystemDataManagerImpl;

public class CommitConsoleCommand extends XPathTabCompleteSupport {
  private CommunicationManager communicationManager;

  public CommitConsoleCommand(ConsoleDocument doc, CommunicationManager communicationManager) {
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
    return "Usage: commit";
  }

  public void notifyCommandEntered(ParsedCommand command) {
    if (!communicationManager.isConnected()) {
      post("Not Connected");
      return;
    }
    try {
      // The backup comes first; if it throws, commit is never reached.
      getDataManager().createBackupFile(SystemDataManagerImpl.BACKUP_FILE, null);
      getDataManager().commit();
    } catch (TSDataAccessException e) {
      post(e.getLocalizedMessage());
    }
  }

  public static final String name = "commit";
}
