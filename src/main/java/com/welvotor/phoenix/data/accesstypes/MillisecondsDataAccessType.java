/*
 * Converts Milliseconds values by handing both directions to the Milliseconds class: its
 * constructor parses the database text and getValueForDB produces it. A shared instance is reached
 * through instance(), and with no constructor declared others can also be created.
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.common.model.Milliseconds;
import com.welvotor.phoenix.data.DataAccessType;

/**
 * Data access type that translates between database values and <code>Milliseconds</code>.
 */
public class MillisecondsDataAccessType extends DataAccessType<Milliseconds> {

	private static final MillisecondsDataAccessType INSTANCE = new MillisecondsDataAccessType();

	@Override
	public String translateValueForDB(String path, Milliseconds value) {
		// A null value throws NullPointerException here.
		return value.getValueForDB();
	}

	@Override
	public Milliseconds translateValueForModel(String path, String dbValue) {
		return new Milliseconds(dbValue);
	}

	public static MillisecondsDataAccessType instance() {
		return INSTANCE;
	}

}
