/*
 * Opens the ring pattern test dialog. The command is enabled only in the SYSTEM state. When a
 * button is attached, the command is further limited to cases where at least one supported PSTN
 * line reports being connected.
 */
package com.welvotor.ui.commands.ringPatternTest;

import com.welvotor.model.PSTN;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;

import javax.swing.AbstractButton;

public class RingPatternTestCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		new RingPatternTestDialog().showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		return (CommandState.SYSTEM == newState);
	}

	@Override
	protected void onButtonAttached(AbstractButton button) {
		boolean enabled = false;
		// Stops at the first PSTN that is both supported and connected; an empty list leaves the
		// command disabled.
		for (PSTN pstn : getDb().getAllPSTNs()) {
			if (pstn.isSupported()) {
				if (pstn.getIsConnected()) {
					enabled = true;
					break;
				}
			}
		}
		setEnabled(enabled);

		super.onButtonAttached(button);
	}

}
