package com.welvotor.model;

/**
 * A WanIpType is an object used to wrap information about a WanIpType
 *
 */
public enum WanIpType {
	/**
	 * Two choices only: static or dynamic.
	 */
	STATIC,
	DYNAMIC
}
