/*
 * Stores booleans inverted, so true is written as "0" and false as "1".
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.data.DataAccessType;

public class NegatedBooleanDataAccessType extends DataAccessType<Boolean> {

	@Override
	public Boolean translateValueForModel(String path, String dbValue) {
		// Only exactly "0" reads as true; null and any other text read as false.
		return "0".equals(dbValue);
	}

	@Override
	public String translateValueForDB(String path, Boolean value) {
		return value ? "0" : "1";
	}

}
