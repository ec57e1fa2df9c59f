package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

public class ClearConsoleCommand extends ConsoleCommand {

	public final static String name = "clear";

	public ClearConsoleCommand(ConsoleDocument doc) {
		super(doc);
	}

	@Override
	public String commandHelp() {
		return "Usage: clear";
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void notifyCommandEntered(ParsedCommand command) {
		// Arguments are ignored; any "clear" wipes the whole console, prompt included.
		clear();
	}

	@Override
	public void tabPressed(String parm, int index) {
	}

}
