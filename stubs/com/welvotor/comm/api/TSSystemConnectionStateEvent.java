// Stand-in for the unit's communication library (com.welvotor.comm.api): a unit was lost (false) or answers
// again (true).
package com.welvotor.comm.api;

public class TSSystemConnectionStateEvent {

	private final boolean connectionState;

	public TSSystemConnectionStateEvent(boolean connectionState) {
		this.connectionState = connectionState;
	}

	public boolean getConnectionState() {
		return connectionState;
	}
}
