/*
 * Stores integer seconds behind a SEC_ prefix, so 30 becomes "SEC_30".
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.data.DataAccessType;

public class SecondsDataAccessType extends DataAccessType<Integer> {

	private static final String PREFIX = "SEC_";

	@Override
	public Integer translateValueForModel(String path, String dbValue) {
		// No parse error is caught here, so bad text throws NumberFormatException to the caller.
		return Integer.parseInt(dbValue.replace(PREFIX, ""));
	}

	@Override
	public String translateValueForDB(String path, Integer value) {
		return PREFIX + value;
	}

}
