/*
 * Converts integers to and from decimal text.
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.data.DataAccessType;

public class IntegerDataAccessType extends DataAccessType<Integer> {

	@Override
	public Integer translateValueForModel(String path, String dbValue) {
		try {
			// Null, empty or non-numeric input is logged and read as 0.
			return Integer.parseInt(dbValue);
		}
		catch (Exception e) {
			logger.error("Could not parse integer from: " + dbValue, e);
			return 0;
		}
	}

	@Override
	public String translateValueForDB(String path, Integer value) {
		return String.valueOf(value);
	}

}
