package com.welvotor.phoenix.common.model;

/**
 * Implemented by nodes that can be active or inactive.
 */
public interface ActiveItem {
	/**
	 * @return true if this node is active, false if it is inactive.
	 */
	boolean isActive();
}
