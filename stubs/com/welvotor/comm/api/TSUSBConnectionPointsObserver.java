// Stand-in for the unit's communication library (com.welvotor.comm.api): told when the list of units on USB changes.
package com.welvotor.comm.api;

public interface TSUSBConnectionPointsObserver {

	void usbConnectionPointsListChanged(boolean newConnection);
}
