/*
 * Waits for the system to finish cloning files across boxes, in one of two ways. Boxes with
 * firmware at or above a version threshold use event mode: callers register transfers with
 * addCloningEntry before the task runs, and the task waits until each one reports cloned() or the
 * timeout passes. Other boxes use polling mode, which reads a cloning-status value once per
 * interval. Both modes wait on this object's monitor, and onCancel() and cloned() wake them with
 * notifyAll.
 */
package com.welvotor.ui.commands.toolsMenu.updateFirmware;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.FileTransferMonitor;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.data.impl.FileTransferEntry;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.phoenix.common.Task;

import java.util.HashMap;
import java.util.Map;

public class CloneTask extends Task implements FileTransferMonitor {
	
	/**
	 * Firmware versions at or above this value use the event-driven wait.
	 */
	private static final int ASYNC_MIN_FW_VERSION = 620055; 
	
	public static final String POLLING_CLONE_PATH = "/db/System/cloningStatus";
	public static final String CLONING_STATUS_NO_CLONING_IN_PROGRESS = "CLONING_STATUS_NO_CLONING_IN_PROGRESS";
	public static final String CLONING_STATUS_IN_PROGRESS = "CLONING_STATUS_IN_PROGRESS";
	public static final String CLONING_STATUS_COMPLETED = "CLONING_STATUS_COMPLETED";
	
	/**
	 * Poll interval in milliseconds. In polling mode, count advances by this amount per poll.
	 */
	private static int POLL_WAIT = 1000;
	private static final int CLONE_TIMEOUT = 600000;

	private CommunicationManager communicationManager;
	/**
	 * Maps each registered entry's unique id to its display path. It is read and changed under the
	 * monitor by addCloningEntry, cloned and asyncProcess.
	 */
	private Map<String, String> cloningEntryIds = new HashMap<String, String>(); // guid - path
	private long cloneTimeoutAt = 0l;
    private boolean skipOnCancel = false;
    private boolean forcePollingClone = false;
    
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
    	
		// If the version can't be read, it stays -1, so the task falls back to polling.
		int currentVersion = -1;
		try {
			ConfigurationDb db = communicationManager.getDataManager().getDb();
			currentVersion = db.getSystem().getConnectedBox().getFirmwareVersion();
		} catch (Exception e) {
			appendError("CloneTask.versionCheck.error", e);
		}
    	
    	if(currentVersion >= ASYNC_MIN_FW_VERSION) {
        	appendInfo("CloneTask.asyncVersion");
    		return asyncProcess();
    	}
    	
		appendInfo("CloneTask.pollingVersion");
    	return pollingProcess();
    }
    
    /**
     * Loops until the status reads completed, cancel is seen or about 600 polls (600000 / 1000)
     * have been counted. The count tracks wait intervals, not wall-clock time.
     */
    public TaskStatus pollingProcess() {
        int count = 0;
        while (true) {
            try {
                try {
                	synchronized (this) {
                		// The timed wait sets the poll pace. A notifyAll from onCancel ends it
                		// early so cancel is noticed sooner.
                		wait(POLL_WAIT);
					}
				} catch (InterruptedException e) {
					
				}
                DataEntry entry = new DataEntry(POLLING_CLONE_PATH);
                communicationManager.getDataManager().get(entry);
                
                // Logs on the first poll and then every 30th poll: count is 0, 30000, 60000 and so
                // on when the check runs.
                if (count % (30*POLL_WAIT) == 0) {
                    appendInfo("CloneTask.notComplete", entry.getValue());
                }
                
                count += POLL_WAIT;
                progressUpdate(count, CLONE_TIMEOUT);
                if (CLONING_STATUS_COMPLETED.equals(entry.getValue())) {
                    appendInfo("CloneTask.complete", entry.getValue());
                    return TaskStatus.DONE;
                }
                else if (count > POLL_WAIT*30 && CLONING_STATUS_NO_CLONING_IN_PROGRESS.equals(entry.getValue())) {
                    appendInfo("CloneTask.complete", entry.getValue());
                    return TaskStatus.DONE;
                }
            }
            catch (TSDataAccessException e) {
                appendError("CloneTask.error", e);
                count += POLL_WAIT;
                progressUpdate(count, CLONE_TIMEOUT);
            }
            
            // A failed poll counts towards the timeout and checks cancel too.
            if (isCanceled()) {
                appendError("CloneTask.canceled");
                
                // With skipOnCancel set, the cancel flag is cleared and the task reports DONE, so
                // the tasks after it can still run.
                if(skipOnCancel) {
                	resetCanceled();
                	return TaskStatus.DONE;
                }
                
                return TaskStatus.CANCELED;
            }
            
            if (count >= CLONE_TIMEOUT) {
                appendError("CloneTask.timeout");
                return TaskStatus.TIMEOUT;
            }
        }
    }
    
    /**
     * Returns DONE at once when nothing was registered. Otherwise it waits until cloned() empties
     * the map or the deadline passes.
     */
    public TaskStatus asyncProcess() {
        if (cloningEntryIds.isEmpty()) {
            appendInfo("CloneTask.noCloning");
            return TaskStatus.DONE;
        }
        
        StringBuilder cloningFiles = new StringBuilder();
        for (String entryId : cloningEntryIds.values()) {
        	cloningFiles.append("\n");
        	cloningFiles.append(entryId);
        }
                
        appendInfo("CloneTask.notComplete", cloningFiles.toString());
        cloneTimeoutAt = System.currentTimeMillis() + CLONE_TIMEOUT;
        while (!(cloningEntryIds.isEmpty() || cloneTimeoutAt <= System.currentTimeMillis())) {
        	try {
        		synchronized (this) {
        			// The remaining time is worked out again inside the monitor. Each wake-up from
        			// cloned() or onCancel then waits only for what is left of the single
        			// deadline.
        			long remaining = cloneTimeoutAt - System.currentTimeMillis();
        			if (remaining > 0) {
        				wait(remaining);
        			}
				}
			} catch (InterruptedException e) {
			}
            if (isCanceled()) {
                appendError("CloneTask.canceled");
                if(skipOnCancel) {
                	resetCanceled();
                	return TaskStatus.DONE;
                }
                return TaskStatus.CANCELED;
            }
        }
        
        // Entries left after the deadline are dropped, so a later run does not wait on them again.
        if(!cloningEntryIds.isEmpty()) {
        	cloningEntryIds.clear();
        	appendError("CloneTask.timeout");
        	return TaskStatus.TIMEOUT;
        }
        return TaskStatus.DONE;
    }
    
    /**
     * Turns on clone events for the entry and registers this task as its monitor, so cloned() is
     * called once that entry has been cloned.
     */
    public void addCloningEntry(FileTransferEntry entry) {
    	synchronized (this) {
    		entry.setObserveCloneEvents(true);
    		entry.addMonitor(this);
    		if(entry.hasRemotePath()) {
    			cloningEntryIds.put(entry.getUniqueId(), entry.getRemotePath());
    		}
    		else {
    			cloningEntryIds.put(entry.getUniqueId(), entry.getPath());
    		}
		}
    }
    
    public boolean hasCloningEntries() {
    	return !cloningEntryIds.isEmpty();
    }

    
	/* (non-Javadoc)
	 * @see com.welvotor.ui.task.Task#onCancel()
	 */
	@Override
	protected void onCancel() {
		// Wakes whichever wait loop is blocked, so it sees the cancel flag right away instead of
		// at its timeout.
		synchronized (this) {
			notifyAll();
		}
	}
	
	public void start(FileTransferEntry entry) {}
	public void progressUpdate(FileTransferEntry entry, long current, long total) {}
	public void done(FileTransferEntry entry) {}
	public void fail(FileTransferEntry entry) {}
	
	/**
	 * Removes the finished entry and wakes asyncProcess so it can check whether any entries are
	 * left.
	 */
	public void cloned(FileTransferEntry entry) {
		synchronized (this) {
			cloningEntryIds.remove(entry.getUniqueId());
			if(entry.hasRemotePath()) {
				appendInfo("CloneTask.complete", entry.getRemotePath());
			} 
			else {
				appendInfo("CloneTask.complete", entry.getPath());
			}
			notifyAll();
		}
	}
}
