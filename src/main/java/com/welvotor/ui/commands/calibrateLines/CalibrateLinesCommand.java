/*
 * A command that commits the current view, then opens the optimized calibration dialog. It is
 * enabled only in the SYSTEM state.
 */
package com.welvotor.ui.commands.calibrateLines;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;

public class CalibrateLinesCommand extends PhoenixCommand {	
	@Override
	protected void doExecuteCommand() {
		// Pending edits in the current view are committed before the dialog opens.
		commitCurrentView();
		new OptimizedCalibrateDialog(this).showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		switch (newState) {
		case INITIAL:
			return false ;
		case FILE:
			return false;
		case SYSTEM:
			return true;
		default:
			return false;
		}
	}

	
}
