/*
 * Menu command that saves the current form and opens the calibration dialog with the communication
 * manager; it is enabled only in the SYSTEM state, never in INITIAL, FILE or others.
 */
package com.welvotor.phoenix.commands.calibrateLines;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;

public class CalibrateLinesCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		saveCurrentForm();
		new OptimizedCalibrateDialog(this, getCommunicationManager()).showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		switch (newState) {
		case INITIAL: return false;
		case FILE: return false;
		case SYSTEM: return true;
		default: return false;
		}
	}
}
