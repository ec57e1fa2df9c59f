// Stand-in for the unit's communication library (com.welvotor.comm.api): a unit's connection type changed
// (a name of CommunicationManager.ConnectionType, e.g. CONNTYPE_IP).
package com.welvotor.comm.api;

public class TSSystemConnectionTypeEvent {

	private final String connectionType;

	public TSSystemConnectionTypeEvent(String connectionType) {
		this.connectionType = connectionType;
	}

	public String getConnectionType() {
		return connectionType;
	}
}
