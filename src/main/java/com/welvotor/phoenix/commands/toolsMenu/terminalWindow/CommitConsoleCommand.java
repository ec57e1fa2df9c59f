package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.SystemDataManagerImpl;

public class CommitConsoleCommand extends XPathTabCompleteSupport {

	private CommunicationManager communicationManager;

	public final static String name = "commit";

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

	@Override
	public String commandHelp() {
		return "Usage: commit";
	}

	@Override
	public void notifyCommandEntered(ParsedCommand command) {
		if (!communicationManager.isConnected()) {
			post("Not Connected");
			return;
		}
		try {
			// A backup file is written before commit; if that throws, commit does not run.
			getDataManager().createBackupFile(SystemDataManagerImpl.BACKUP_FILE, null);
			getDataManager().commit();
		} catch (TSDataAccessException e) {
			post(e.getLocalizedMessage());
		}
	}

}
