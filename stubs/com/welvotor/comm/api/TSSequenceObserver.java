// Stand-in for the unit's communication library (com.welvotor.comm.api): receives the events of an
// asynchronous command or of a file upload's clone sequence.
package com.welvotor.comm.api;

public interface TSSequenceObserver {

	void sequenceEvent(String seqID, String seqEventData);
}
