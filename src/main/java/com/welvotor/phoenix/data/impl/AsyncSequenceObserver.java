/*
 * Callback for sequence events, which receives the originating async command entry together with
 * the event's ID and data.
 */
package com.welvotor.phoenix.data.impl;

public interface AsyncSequenceObserver {

	public abstract void sequenceEvent(AsyncCommandEntry asyncCommandEntry, String seqID, String seqEventData);

}
