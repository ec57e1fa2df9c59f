/*
 * Entry for a path whose command answers asynchronously. When the communication layer reports a
 * sequence event, the entry resets the owning SystemDataManagerImpl's timeout and forwards the
 * trimmed data to each registered AsyncSequenceObserver. Whether any observer is registered also
 * decides which request type the entry reports.
 */
package com.welvotor.data.impl;

import com.welvotor.comm.api.TSSequenceObserver;
import com.welvotor.data.AbstractEntry;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AsyncCommandEntry extends AbstractEntry implements TSSequenceObserver {
	private static Log logger = LogFactory.getLog(SystemDataManagerImpl.class);
	
	private List<AsyncSequenceObserver> sequenceObservers = new ArrayList<AsyncSequenceObserver>();
	
	private SystemDataManagerImpl systemDataManagerImpl;
	
	public AsyncCommandEntry(String path) {
		super(path);
	}
	
	public AsyncCommandEntry(String path, AsyncSequenceObserver sequenceObserver) {
		super(path);
		if (sequenceObserver != null)
			this.sequenceObservers.add(sequenceObserver);
	}
	
	/* (non-Javadoc)
	 * @see com.welvotor.data.AbstractEntry#getRequestType()
	 */
	@Override
	public int getRequestType() {
		// a different request type is used when sequence observers are registered
		if (hasSeqenceObserver())
			return 4;
		return 5;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(getPath());
		builder.append("=");
		builder.append(getResponse());
		return builder.toString();
	}

	public void addSequenceObserver(AsyncSequenceObserver sequenceObserver) {
		sequenceObservers.add(sequenceObserver);
	}

	public void removeSequenceObserver(AsyncSequenceObserver sequenceObserver) {
		sequenceObservers.remove(sequenceObserver);
	}

	public boolean hasSeqenceObserver() {
		return !sequenceObservers.isEmpty();
	}
	
	public void sequenceEvent(String seqID, String seqEventData) {
		// setDataManager must have been called first. The timeout is reset before anything else,
		// even when no observer is registered.
		systemDataManagerImpl.resetTimeout();
		
		// seqEventData must not be null; it is trimmed before logging, so the log and the
		// observers see the same text.
		seqEventData = seqEventData.trim();
	
		logger.info("Recieved seqence event: Path - " + getPath() + ", ID - " + seqID + ", Data - " + seqEventData);
		
		for (AsyncSequenceObserver sequenceObserver : sequenceObservers.toArray(new AsyncSequenceObserver[0] /* prevent concurrent modifications during removeSequenceObserver() */)) {
			try {
				// An observer that throws is logged and skipped, so the remaining observers still
				// receive the event.
				sequenceObserver.sequenceEvent(this, seqID, seqEventData);
			} catch (Exception e) {
				logger.error("Failed to call sequence observer", e);
			}
		}
	}

	public void setDataManager(SystemDataManagerImpl sysDataManager) {
		systemDataManagerImpl = sysDataManager;
	}
}
