// Stand-in for the unit's communication library (com.welvotor.comm.api): an address that answered but holds no
// usable unit, with the socket error code.
package com.welvotor.comm.api;

public class InvalidConnectionPoint {

	private final String ip;
	private final int error;

	public InvalidConnectionPoint(String ip, int error) {
		this.ip = ip;
		this.error = error;
	}

	public String getIP() {
		return ip;
	}

	public int getError() {
		return error;
	}
}
