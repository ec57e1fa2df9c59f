/*
 * Runs the updater executable through the native shell, first with -shutdown and then, after a 500
 * ms pause, with -check; any failure is only logged, and the command is enabled in every state.
 */
package com.welvotor.phoenix.commands.toolsMenu;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.util.api.TSNativeUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CheckForUpdatesCommand extends PhoenixCommand {

	private static Log logger = LogFactory
			.getLog(CheckForUpdatesCommand.class);
	
	@Override
	protected void doExecuteCommand() {
		try {
			TSNativeUtil.shellExecute("open", "TSAutoUpdate.exe", "-shutdown", "");
			Thread.sleep(500);
			TSNativeUtil.shellExecute("open", "TSAutoUpdate.exe", "-check", "");
		} catch (Exception e) {
			logger.error("Could not check for updates", e);
		}
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		return true;
	}
}
