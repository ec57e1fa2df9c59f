/*
 * Converts longs to and from decimal text.
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.data.DataAccessType;

public class LongDataAccessType extends DataAccessType<Long> {

	@Override
	public Long translateValueForModel(String path, String dbValue) {
		try {
			// Parse failures, including null or empty input, are logged and read as 0.
			return Long.parseLong(dbValue);
		}
		catch (Exception e) {
			logger.error("Could not parse integer from: " + dbValue, e);
			return 0L;
		}
	}

	@Override
	public String translateValueForDB(String path, Long value) {
		return String.valueOf(value);
	}

}
