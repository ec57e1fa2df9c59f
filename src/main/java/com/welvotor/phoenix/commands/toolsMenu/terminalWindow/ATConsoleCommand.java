package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.CommandEntry;

public class ATConsoleCommand extends XPathTabCompleteSupport {

	private CommunicationManager communicationManager;

	public final static String name = "at";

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

	@Override
	public String commandHelp() {
		// The text after "at" goes out unchanged behind an "AT|" prefix, so the example becomes
		// "AT|!TS?00001".
		return "Usage: at Command (eg. !TS?00001)";
	}

	@Override
	public void notifyCommandEntered(ParsedCommand command) {
		// A file connection has no live system to answer an AT command.
		if (communicationManager.isFile()) {
			post("Not supported when connected to a file.");
		} else if (command.hasArgs()) {
			CommandEntry entry = new CommandEntry("/db/System/at_cmd_with_response");

			String atCmd = "AT|";
			atCmd += command.getArgsString();
			entry.setValue(atCmd);

			try {
				getDataManager().execute(entry);
				// After execute the entry holds the response, so posting it shows the reply.
				post(entry);
			} catch (TSDataAccessException e) {
				post(e.getLocalizedMessage());
			}

		} else {
			post(commandHelp());
		}
	}

}
