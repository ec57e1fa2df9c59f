/*
 * Shows LockFileSystemDialog and maps its outcome to a status. A cancel calls cancel() and returns
 * CANCELED. A lock that did not take returns FAILED with an error. A locked system returns DONE.
 * Cancel is checked first, since onCancel also clears systemLocked.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.phoenix.common.Task;

public class LockFileSystemTask extends Task {
	private CommunicationManager communicationManager;

	public LockFileSystemTask(CommunicationManager communicationManager) {
		super();
		this.communicationManager = communicationManager;
	}

	@Override
	public String getName() {
		return getMessage("LockFileSystemTask.label");
	}

	@Override
	public TaskStatus process() {
		appendInfo("LockFileSystemTask.label");
		LockFileSystemDialog lockDialog = new LockFileSystemDialog(communicationManager);
		lockDialog.showDialog();
		if (lockDialog.isCanceled()) {
			cancel();
			return TaskStatus.CANCELED;
		}
		if (!lockDialog.isSystemLocked()) {
			appendError("LockFileSystemTask.error");
			return TaskStatus.FAILED;
		}
		return TaskStatus.DONE;
	}

}
