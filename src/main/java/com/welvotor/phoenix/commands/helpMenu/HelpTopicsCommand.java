package com.welvotor.phoenix.commands.helpMenu;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.util.HelpUtil;

/**
 * This class is responsible for showing the help topics page.
 *
 */
public class HelpTopicsCommand extends PhoenixCommand {
	@Override
	protected void doExecuteCommand() {
		// Always enabled, whatever the command state; the page is opened by the shared helper.
		HelpUtil.showHelpPage();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		return true;
	}
}
