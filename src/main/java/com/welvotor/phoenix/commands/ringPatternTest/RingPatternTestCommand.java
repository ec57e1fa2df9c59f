/*
 * Opens the ring pattern test dialog and decides whether its button may be used. The command is
 * enabled only in the SYSTEM command state. When a button is attached, it reads the connection
 * flag of every active box and enables the command only if at least one entry holds a value other
 * than "0".
 */
package com.welvotor.phoenix.commands.ringPatternTest;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import javax.swing.AbstractButton;

public class RingPatternTestCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		new RingPatternTestDialog(getCommunicationManager()).showDialog();
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		return CommandState.SYSTEM == newState;
	}

	@Override
	protected void onButtonAttached(AbstractButton button) {
		// Starts false, so a data access failure or an empty list of active boxes leaves the
		// command disabled.
		boolean shouldEnable = false;
		try {
			TSProperties props = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
			DataBunch bunch = new DataBunch();
			for (TSBox box : props.getActiveBoxes()) {
				bunch.add(new DataEntry("/db/PSTN/box[" + box.getId() + "]/isConnected"), true);
			}
			// All flags are fetched in one request, and the entries of the bunch are then read for
			// the returned values.
			getDataManager().get(bunch);
			for (DataEntry entry : bunch.getEntries()) {
				if (!entry.getValue().equals("0")) {
					shouldEnable = true;
					break;
				}
			}
		} catch (TSDataAccessException e) {
		}

		setEnabled(shouldEnable);

		super.onButtonAttached(button);
	}
}
