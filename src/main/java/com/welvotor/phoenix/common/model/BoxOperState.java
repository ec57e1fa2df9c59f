package com.welvotor.phoenix.common.model;

/**
 * The BoxOperState enumeration.
 */
public enum BoxOperState {
	/**
	 * Whether a box is in or out of service.
	 */
	IN_SERVICE,
	OUT_OF_SERVICE;
}
