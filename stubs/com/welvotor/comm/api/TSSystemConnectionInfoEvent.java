// Stand-in for the unit's communication library (com.welvotor.comm.api): a unit's address ("host:port") changed.
package com.welvotor.comm.api;

public class TSSystemConnectionInfoEvent {

	private final String connectionInfo;

	public TSSystemConnectionInfoEvent(String connectionInfo) {
		this.connectionInfo = connectionInfo;
	}

	public String getConnectionInfo() {
		return connectionInfo;
	}
}
