package com.welvotor.model;

/**
 * A VoicemailPlayOrder is an object used to wrap information about the VoicemailPlayOrder.
 *
 */
public enum VoicemailPlayOrder {
	/**
	 * Two choices only: oldest message first or newest first.
	 */
	OLDEST_MSG, 
	NEWEST_MSG;
}
