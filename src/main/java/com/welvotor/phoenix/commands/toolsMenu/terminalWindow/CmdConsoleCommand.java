package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

import com.welvotor.phoenix.data.AbstractEntry;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.AsyncCommandEntry;
import com.welvotor.phoenix.data.impl.AsyncSequenceObserver;
import com.welvotor.phoenix.data.impl.CommandEntry;

public class CmdConsoleCommand extends XPathTabCompleteSupport implements AsyncSequenceObserver {

	private CommunicationManager communicationManager;

	public final static String name = "cmd";

	/**
	 * Written by the console thread and by cancelCommand from another thread; the polling loop
	 * depends on seeing the change.
	 */
	public volatile boolean cmdRunning = false;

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

	@Override
	public String commandHelp() {
		return "Usage: cmd [Options] SystemURL [Value]\n    Options: -a Async command\n             -parameter=value Add a command parameter";
	}

	@Override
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
	 * Blocks the command thread until cancelCommand, while sequence events are posted as they
	 * arrive.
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

		// wait until cancelCommand() is called
		while (cmdRunning) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}

		// A second entry built without an observer, with the same path, value and parameters, is
		// sent once the wait ends; its failures are ignored.
		AsyncCommandEntry cleanupEntry = new AsyncCommandEntry(path);
		if (command.hasArg(1)) {
			cleanupEntry.setValue(command.getArg(1));
		}
		addParametersToCommand(command, cleanupEntry);

		try {
			getDataManager().execute(cleanupEntry);
		} catch (TSDataAccessException e) {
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

	private void addParametersToCommand(ParsedCommand command, AbstractEntry entry) {
		for (String option : command.getOptions()) {
			// Only options with "-name=value" become parameters, so the bare "-a" flag is never
			// sent.
			if (command.hasOptionValue(option)) {
				entry.getParamters().put(option, command.getOptionValue(option));
			}
		}
	}

	@Override
	public void cancelCommand() {
		cmdRunning = false;
	}

	@Override
	public void sequenceEvent(AsyncCommandEntry entry, String seqID, String seqEventData) {
		// Events that come in after cancel are dropped.
		if (cmdRunning) {
			post(seqEventData);
		}
	}
}
