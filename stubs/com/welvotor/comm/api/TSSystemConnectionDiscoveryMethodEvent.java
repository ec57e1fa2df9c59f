// Stand-in for the unit's communication library (com.welvotor.comm.api): the way a unit was found changed.
package com.welvotor.comm.api;

public class TSSystemConnectionDiscoveryMethodEvent {

	private final String discoveryMethod;

	public TSSystemConnectionDiscoveryMethodEvent(String discoveryMethod) {
		this.discoveryMethod = discoveryMethod;
	}

	public String getDiscoveryMethod() {
		return discoveryMethod;
	}
}
