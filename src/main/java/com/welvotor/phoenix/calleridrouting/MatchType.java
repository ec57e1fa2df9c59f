package com.welvotor.phoenix.calleridrouting;

/**
 * Options for call routing match type
 * 
 */
public enum MatchType {
	/**
	 * Constant names are stored as the value on the device, so renaming one breaks reading and
	 * writing stored entries.
	 */
	CID_BLANK_VALUE, CALLERID_NUMBER_ENDS_WITH, CALLERID_NUMBER_BEGINS_WITH, OUT_OF_AREA, PRIVATE_OR_BLOCKED
};
