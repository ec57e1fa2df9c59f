/*
 * Entry for an asynchronous command that also receives sequence events from the communication
 * layer and forwards each one to its registered observers. The request type it reports depends on
 * whether any observer is attached, so observers need to be added before the request type is read.
 * An observer that throws is logged, and delivery continues with the remaining observers.
 */
package com.welvotor.phoenix.data.impl;

import com.welvotor.comm.api.TSSequenceObserver;
import com.welvotor.phoenix.data.AbstractEntry;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AsyncCommandEntry extends AbstractEntry implements TSSequenceObserver {

	private static Log logger = LogFactory.getLog(SystemDataManagerImpl.class);

	private List<AsyncSequenceObserver> sequenceObservers;
	
	public AsyncCommandEntry(String path) {
		super(path);
		sequenceObservers = new ArrayList<AsyncSequenceObserver>();
	}
	
	/**
	 * A null observer is skipped, leaving the list empty so getRequestType reports 5.
	 */
	public AsyncCommandEntry(String path, AsyncSequenceObserver sequenceObserver) {
		super(path);
		this.sequenceObservers = new ArrayList<AsyncSequenceObserver>();
		if (sequenceObserver != null) {
			sequenceObservers.add(sequenceObserver);
		}
	}

	public int getRequestType() {
		// 4: async command with sequence observers, 5: plain async command
		if (hasSeqenceObserver())
			return 4;
		else
			return 5;
	}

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

	/**
	 * @see com.welvotor.comm.api.TSSequenceObserver#sequenceEvent(java.lang.String, java.lang.String)
	 */
	public void sequenceEvent(String seqID, String seqEventData) {
		// Trimming happens before logging and delivery; a null seqEventData throws
		// NullPointerException here.
		seqEventData = seqEventData.trim();
		logger.info("Recieved seqence event: Path - " + getPath() + ", ID - " + seqID +
				", Data - " + seqEventData);
		
		// Iterates over an array copy, so an observer may add or remove observers during its
		// callback without a ConcurrentModificationException; such changes apply from the next
		// event on.
		for (AsyncSequenceObserver sequenceObserver : sequenceObservers.toArray(new AsyncSequenceObserver[0])) {
			try {
				sequenceObserver.sequenceEvent(this, seqID, seqEventData);
			} catch (Exception e) {
				logger.error("Failed to call sequence observer", e);
			}
		}
	}

}
