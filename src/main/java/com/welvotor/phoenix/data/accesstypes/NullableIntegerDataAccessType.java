/*
 * Converts integers where zero and an empty database value mean the same thing.
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.data.DataAccessType;

public class NullableIntegerDataAccessType extends DataAccessType<Integer> {

	@Override
	public Integer translateValueForModel(String path, String dbValue) {
		// Null or empty text reads as 0, and so does unparsable text after it is logged.
		if (null == dbValue || dbValue.length() == 0) {
			return 0;
		}

		try {
			return Integer.parseInt(dbValue);
		}
		catch (Exception e) {
			logger.error("Could not parse integer from: " + dbValue, e);
			return 0;
		}
	}

	@Override
	public String translateValueForDB(String path, Integer value) {
		// Zero is written as empty, so 0 goes out as "" and reads back as 0.
		if (value == 0) {
			return "";
		}
		return String.valueOf(value);
	}

}
