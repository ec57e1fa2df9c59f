/*
 * Runs the prepare-downgrade-buffers command on each active box in turn, stopping at the first
 * command error. An error or exception appends the task's error message and returns FAILED;
 * otherwise it returns DONE.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.impl.CommandEntry;
import com.welvotor.model.Box;
import com.welvotor.phoenix.common.Task;

import java.text.MessageFormat;

public class PrepareBuffersTask extends Task {
	
	private CommunicationManager communicationManager;
	
	/**
	 * {0} is replaced with each box's id through MessageFormat.
	 */
	private static final String PREPARE_BUFFERS_COMMAND_PATH = "/db/platform/box[{0}]/prepareDowngradeBuffersCommand";
	
	public PrepareBuffersTask(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}
	

	@Override
	public String getName() {
		return getMessage("PrepareBuffersTask.label");
	}

	@Override
	public TaskStatus process() {
		boolean success = false;
		
		try {
			success = true;
			DataManager dataManager = communicationManager.getDataManager();
			for (Box box : communicationManager.getDataManager().getDb().getActiveBoxes()) {
				String cmdPath = MessageFormat.format(PREPARE_BUFFERS_COMMAND_PATH, box.getBoxId());
				CommandEntry cmdEntry = new CommandEntry(cmdPath);
				dataManager.execute(cmdEntry);
				// The first failing box ends the loop, so later boxes never get the command.
				if (cmdEntry.hasError()) {
					success = false;
					break;
				}
			}
			if (false == success) {
				appendError("PrepareBuffersTask.error");
				return TaskStatus.FAILED;
			}
			
		} catch (Exception e) {
			appendError("PrepareBuffersTask.error");
			return TaskStatus.FAILED;
		}
		
		// Also reached when there are no active boxes, since success starts as true.
		return TaskStatus.DONE;
	}

}
