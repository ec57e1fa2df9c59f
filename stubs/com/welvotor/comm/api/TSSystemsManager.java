// Stand-in for the unit's communication library (com.welvotor.comm.api): finds units (explicitly at
// an address, or by auto discovery) and opens configuration images as offline systems.
package com.welvotor.comm.api;

import java.io.IOException;

public interface TSSystemsManager {

	/** The unit answering at the address and port, or null when none answers there. */
	TSSystem explicitDetect(String address, int port);

	void autoDetectStart();

	void autoDetectStart(Integer type);

	void setObserver(TSSystemsManagerObserver observer);

	void setInvalidConnectionPointsListObserver(TSInvalidConnectionPointsObserver observer);

	void setUSBConnectionPointsObserver(TSUSBConnectionPointsObserver observer);

	InvalidConnectionPoint[] getInvalidConnectionPoints();

	USBConnectionPoint[] getUSBConnectionPoints();

	/**
	 * Opens a configuration image. With asStored false the image must be one of the older units'
	 * version 6.12 (the one the program's converter reads); with true it is read at whatever version
	 * it states.
	 */
	TSSystem createOfflineSystem(String path, boolean asStored) throws IOException;

	/** Opens a configuration image that must be of the given firmware version. */
	TSSystem createOfflineSystem(String path, int majorVersion, int minorVersion) throws IOException;
}
