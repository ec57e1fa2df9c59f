// Stand-in for the unit's communication library (com.welvotor.comm.api): told of each unit that auto discovery finds.
package com.welvotor.comm.api;

public interface TSSystemsManagerObserver {

	void systemDiscovered(TSSystem system);
}
