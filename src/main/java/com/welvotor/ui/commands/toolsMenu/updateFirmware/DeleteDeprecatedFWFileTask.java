/*
 * Removes firmware files from every active box. For each box, it runs the box's list command and
 * checks the returned parameter keys for the text "FIRMWARE"; if any key matches, it runs the
 * box's delete command. The first command error stops the loop, and the task then reports FAILED
 * with an error message. An exception reports the same failure.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.model.Box;
import com.welvotor.phoenix.common.Task;

import java.text.MessageFormat;
import java.util.Map;

public class DeleteDeprecatedFWFileTask extends Task {
	
	private CommunicationManager communicationManager;
	
	/**
	 * {0} is filled with each box's id by MessageFormat; the list path below works the same way.
	 */
	private static final String DELETE_COMMAND_PATH = "/db/platform/box[{0}]/deleteFirmwareFileCommand";
	private static final String LIST_COMMAND_PATH = "/db/platform/box[{0}]/listFirmwareFileCommand";
	
	public DeleteDeprecatedFWFileTask(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}
	

	@Override
	public String getName() {
		return getMessage("DeleteDeprecatedFWFileTask.label");
	}

	@Override
	public TaskStatus process() {
		boolean success = false;
		
		try {			
			// Set to true up front and lowered at the first command error, so a run with no active
			// boxes still succeeds.
			success = true;
			DataManager dataManager = communicationManager.getDataManager();
			for (Box box : communicationManager.getDataManager().getDb().getActiveBoxes()) {
				String cmdPath = MessageFormat.format(LIST_COMMAND_PATH, box.getBoxId());
				String deleteCmdPath = MessageFormat.format(DELETE_COMMAND_PATH, box.getBoxId());
				CommandEntry cmdEntry = new CommandEntry(cmdPath);
				dataManager.execute(cmdEntry);
				// Remaining boxes are skipped once a list command fails.
				if (cmdEntry.hasError()) {
					success = false;
					break;
				}
				Map<String, String> params = cmdEntry.getParamters();

				// check whether any listed file is a firmware file.
				boolean found = false;
				// Only the keys are checked, and one delete command runs per box however many keys
				// match; for example, keys "a/FIRMWARE_1" and "b/x" lead to one delete.
				for (String remotePath : params.keySet()) {
					if (remotePath.contains("FIRMWARE")) {
						found = true;
						break;
					}
				}
				if (found) {
					CommandEntry deleteCmdEntry = new CommandEntry(deleteCmdPath);
					dataManager.execute(deleteCmdEntry);
					if (deleteCmdEntry.hasError()) {
						success = false;
						break;
					}
				}
			}
			if (false == success) {
				appendError("DeleteDeprecatedFWFileTask.error");
				return TaskStatus.FAILED;
			}
			
		} catch (Exception e) {
			appendError("DeleteDeprecatedFWFileTask.error");
			return TaskStatus.FAILED;
		}
		
		return TaskStatus.DONE;
	}

}
