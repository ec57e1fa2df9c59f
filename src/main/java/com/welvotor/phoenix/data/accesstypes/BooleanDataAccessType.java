/*
 * Maps booleans to the database strings "1" and "0".
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.data.DataAccessType;

public class BooleanDataAccessType extends DataAccessType<Boolean> {

	@Override
	public Boolean translateValueForModel(String path, String dbValue) {
		// Any value other than exactly "1", including null or "true", reads as false.
		return "1".equals(dbValue);
	}

	@Override
	public String translateValueForDB(String path, Boolean value) {
		return value ? "1" : "0";
	}

}
