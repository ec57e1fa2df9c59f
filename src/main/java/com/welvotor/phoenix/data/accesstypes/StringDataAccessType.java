/*
 * Passes string values between the model and the database form unchanged in both directions, and
 * ignores the path argument.
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.data.DataAccessType;

/**
 * Default string handler for data access
 * 
 */
public class StringDataAccessType extends DataAccessType<String> {

	public StringDataAccessType() {
	}

	public String translateValueForModel(String path, String value) {
		return value;
	}

	public String translateValueForDB(String path, String value) {
		return value;
	}

}
