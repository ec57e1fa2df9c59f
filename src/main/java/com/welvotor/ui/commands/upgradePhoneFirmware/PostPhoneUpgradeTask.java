package com.welvotor.ui.commands.upgradePhoneFirmware;

import com.welvotor.data.DataManager;
import com.welvotor.data.impl.AsyncCommandEntry;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.TaskListener;

import java.util.List;

import org.apache.ftpserver.FtpServer;

public class PostPhoneUpgradeTask extends Task implements TaskListener {

	private final DataManager dataManager;
	private final FtpServer server;
	private final List<Task> upgradeTasks;

	public PostPhoneUpgradeTask(DataManager dataManager, FtpServer server, List<Task> upgradeTasks) {
		super(true, true);
		this.dataManager = dataManager;
		this.server = server;
		this.upgradeTasks = upgradeTasks;
		// Registers as listener so each status change of an upgrade task wakes the wait below.
		for (Task t : upgradeTasks) {
			t.addTaskListener(this);
		}
	}

	public String getName() {
		return getMessage("PostPhoneUpgradeTask.label");
	}

	public synchronized TaskStatus process() {
		try {

			// Loops until no task is INITIAL, RUNNING or WARN; FAILED tasks count as finished.
			while (!isCanceled()) {
				boolean allDone = true;
				for (Task t : upgradeTasks) {
					TaskStatus status = t.getStatus();
					switch (status) {
					case INITIAL:
					case RUNNING:
					case WARN:
						// Falling through to default is harmless because default does nothing.
						allDone = false;
					default:
					}
				}
				if (allDone)
					break;
				// Waits for statusChange or onCancel; both hold this lock when they notify.
				wait();
			}

			// Now that all the firmware upgrade tasks have completed or failed
			// we can do the post upgrade: send the phone update command and
			// stop the server.
			AsyncCommandEntry entry = new AsyncCommandEntry(
			"/db/System/phoneUpdateAsyncCommand");
			dataManager.execute(entry);
			
			// The FTP server started by the pre-upgrade task is stopped here, in the catch below,
			// or on pre-task failure.
			server.stop();
			return TaskStatus.DONE;
		} catch (Exception e) {
			server.stop();
			return TaskStatus.FAILED;
		}
	}

	@Override
	protected synchronized void onCancel() {
		super.onCancel();
		// Wakes process so it can see the cancel and leave the loop.
		notifyAll();
	}

	@Override
	public void appendInfo(String msg) {
		super.appendInfo(msg);
	}

	@Override
	public void appendWarning(String msg) {
		super.appendWarning(msg);
	}

	@Override
	public void appendError(String msg) {
		super.appendError(msg);
	}

	@Override
	public synchronized void statusChange(TaskStatus status, Task source) {
		notify();
	}

	@Override
	public void progressUpdate(long totalDone, long totalToDo) {
		super.progressUpdate(totalDone, totalToDo);
	}

}
