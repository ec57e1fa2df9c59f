/*
 * Waits for the device to finish cloning, using one of two strategies. When the integer firmware
 * version is at least ASYNC_MIN_FW_VERSION, it waits for clone events on the file transfer entries
 * registered through addCloningEntry. Otherwise, or when forcePollingClone is set, it polls the
 * cloning status path once per POLL_WAIT. Both loops wait on this task's monitor, and cloned and
 * onCancel call notifyAll to wake them. A cancel ends with CANCELED, or with DONE and a cleared
 * cancel flag when skipOnCancel is set. Not finishing within CLONE_TIMEOUT gives TIMEOUT.
 */
package com.welvotor.phoenix.commands.toolsMenu.updateFirmware;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.FileTransferMonitor;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.FileTransferEntry;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;

import java.util.HashMap;
import java.util.Map;

public class CloneTask extends Task  implements FileTransferMonitor {
	private static final int ASYNC_MIN_FW_VERSION = 620055;

	public static final String POLLING_CLONE_PATH = "/db/System/cloningStatus";
	public static final String CLONING_STATUS_NO_CLONING_IN_PROGRESS = "CLONING_STATUS_NO_CLONING_IN_PROGRESS";
	public static final String CLONING_STATUS_IN_PROGRESS = "CLONING_STATUS_IN_PROGRESS";
	public static final String CLONING_STATUS_COMPLETED = "CLONING_STATUS_COMPLETED";

	/**
	 * The poll interval, and also the step by which pollingProcess advances its elapsed-time
	 * counter.
	 */
	private static int POLL_WAIT = 1000; // in milliseconds
	/**
	 * Ten minutes; both the polling and async loops give up after this long.
	 */
	private static final int CLONE_TIMEOUT = 600000; // in milliseconds
	
	private CommunicationManager communicationManager;
	/**
	 * Maps the unique id of each entry still expected to clone to the path shown in messages. It
	 * is changed under this task's monitor in addCloningEntry and cloned.
	 */
	private Map<String, String> cloningEntryIds = new HashMap<String, String>();
	private long cloneTimeoutAt = 0L;
	private boolean skipOnCancel = false;
	private boolean forcePollingClone = false;
	
	/**
	 * Constructor for CloneTasks
	 */
	public CloneTask(CommunicationManager communicationManager) {
		this(communicationManager, false);
	}

	public CloneTask(CommunicationManager communicationManager, boolean skipOnCancel) {
		this(communicationManager, skipOnCancel, false);
	}
	
	public CloneTask(CommunicationManager communicationManager, boolean skipOnCancel, boolean forcePollingClone) {
		this.communicationManager = communicationManager;
		this.skipOnCancel = skipOnCancel;
		this.forcePollingClone = forcePollingClone;
		setCancelable(true);
		setIndeterminate(true);
	}

	@Override
	public String getName() {
		return getMessage("CloneTask.label");
	}
	
	@Override
	public TaskStatus process() {
		if(forcePollingClone) {
			appendInfo("CloneTask.pollingVersion");
			return pollingProcess();
		}
		
		// If the version cannot be read, it stays -1, which is below the threshold, so the polling
		// strategy is used.
		int currentVersion = -1;
		try {
            TSProperties properties = TSPropertiesLoader.getSystemProperties(communicationManager);
            currentVersion = properties.getFirmwareVersionAsInt();
        } catch(TSDataAccessException e) {
        	appendError("CloneTask.versionCheck.error", e);
        }
        if(currentVersion >= ASYNC_MIN_FW_VERSION) {
        	appendInfo("CloneTask.asyncVersion");
        	return asyncProcess();
        } else {
        	appendInfo("CloneTask.pollingVersion");
        	return pollingProcess();
        }
	}

	public TaskStatus pollingProcess() {
		// count is counted rather than measured milliseconds. It grows by POLL_WAIT per attempt,
		// whether the attempt failed or not, so the timeout is reached after 600 attempts.
		int count = 0;
		while (true) {
			try {
				try {
					synchronized(this) {
						wait(POLL_WAIT);
					}
				} catch (InterruptedException e) {
				}
				DataEntry entry = new DataEntry(POLLING_CLONE_PATH);
				communicationManager.getDataManager().get(entry);
				// Logs on the first poll (count 0), then every 30 polls (count 30000, 60000 and so
				// on).
				if (count % (30 * POLL_WAIT) == 0) {
					appendInfo("CloneTask.notComplete", entry.getValue());
				}
				count += POLL_WAIT;
				progressUpdate(count, CLONE_TIMEOUT);
				if (CLONING_STATUS_COMPLETED.equals(entry.getValue())) {
					appendInfo("CloneTask.complete", entry.getValue());
					return TaskStatus.DONE;
				} else if( (count > (POLL_WAIT * 30)) && CLONING_STATUS_NO_CLONING_IN_PROGRESS.equals(entry.getValue()) ) {
					appendInfo("CloneTask.complete", entry.getValue());
					return TaskStatus.DONE;
				}
			} catch (TSDataAccessException e) {
				appendError("CloneTask.error", e);
				count += POLL_WAIT;
			}
			// A failed poll counts towards the timeout and checks cancel too.
			if (isCanceled()) {
				appendError("CloneTask.canceled");
				// With skipOnCancel, the cancel is swallowed: the flag is cleared and DONE is
				// returned instead of CANCELED.
				if(skipOnCancel) {
					resetCanceled();
					return TaskStatus.DONE;
				} else{
					return TaskStatus.CANCELED;
				}
			} else if (count >= CLONE_TIMEOUT) {
				appendError("CloneTask.timeout");
				return TaskStatus.TIMEOUT;
			}
		}
	}
	
	public TaskStatus asyncProcess() {
		// Entries must be registered with addCloningEntry before process runs. With none
		// registered, the task finishes immediately as DONE.
		if(cloningEntryIds.isEmpty()) {
			appendInfo("CloneTask.noCloning");
			return TaskStatus.DONE;
		}
		
		StringBuilder cloningFiles = new StringBuilder();
		for(String str : cloningEntryIds.values()) {
			cloningFiles.append("\n").append(str);
		}
		appendInfo("CloneTask.notComplete", cloningFiles.toString());
		
		// A real-time deadline, unlike the counted polling loop. Each wake-up from cloned or
		// onCancel re-checks both the map and the deadline.
		cloneTimeoutAt = System.currentTimeMillis() + CLONE_TIMEOUT;
		
		while(!cloningEntryIds.isEmpty() &&  (cloneTimeoutAt > System.currentTimeMillis())) {
			try {
				synchronized(this) {
					// the onCancel will notify all, as well as the cloned event
					long remaining = cloneTimeoutAt - System.currentTimeMillis();
					// Avoids wait(0), which would wait with no time limit if the deadline passed
					// between the loop test and here.
					if (remaining > 0) {
						wait(remaining);
					}
				}
			} catch (InterruptedException e) { }
			
			if(isCanceled()) {
				appendError("CloneTask.canceled");
				if(skipOnCancel) {
					resetCanceled();
					return TaskStatus.DONE;
				} else{
					return TaskStatus.CANCELED;
				}
			}
		}
		
		// Entries still pending at the deadline are cleared before TIMEOUT is returned.
		if(!cloningEntryIds.isEmpty()) {
			cloningEntryIds.clear();
			appendError("CloneTask.timeout");
			return TaskStatus.TIMEOUT;
		}
		
		return TaskStatus.DONE;
	}
	
	public void addCloningEntry(FileTransferEntry entry) {
		synchronized(this) {
			// Turns on clone events for the entry and registers this task as its monitor, so that
			// cloned can remove it. The remote path is used as the label when the entry has one.
			entry.setObserveCloneEvents(true);
			entry.addMonitor(this);
			if(entry.hasRemotePath()) {
				cloningEntryIds.put(entry.getUniqueId(), entry.getRemotePath());
			} else {
				cloningEntryIds.put(entry.getUniqueId(), entry.getPath());
			}
		}
	}
	
	public boolean hasCloningEntries() {
		return (!cloningEntryIds.isEmpty());
	}
	
	/**
	 * Wakes the wait in either loop, so a cancel is noticed right away instead of after the poll
	 * interval or the deadline.
	 */
	protected void onCancel() {
		synchronized(this) {
			notifyAll();
		}
	}
	
	public void done(FileTransferEntry entry) {
		// no op
	}
	
	public void cloned(FileTransferEntry entry) {
		synchronized(this) {
			// Removes by unique id. An id not in the map leaves the map unchanged, but the call
			// still logs and wakes the waiting loop.
			cloningEntryIds.remove(entry.getUniqueId());
			if(entry.hasRemotePath()) {
				appendInfo("CloneTask.complete", entry.getRemotePath());
			} else {
				appendInfo("CloneTask.complete", entry.getPath());
			}
			notifyAll();
		}
	}
	
	public void progressUpdate(FileTransferEntry entry, long current, long total) {
		// no op
	}
	
	public void fail(FileTransferEntry entry) {
		// no op
	}
	
	public void start(FileTransferEntry entry) {
		// no op
	}
}
