/*
 * Translates handset ids between the model's Integer and the database string. Null and zero are
 * stored as a fixed marker, and the marker, null or an empty string read back as null.
 */
package com.welvotor.phoenix.lext.rtx;

import com.welvotor.phoenix.data.DataAccessType;

public class HandsetIdAccessType extends DataAccessType<Integer> {

	private static final HandsetIdAccessType INSTANCE = new HandsetIdAccessType();
	private static final String NOT_CONFIGURED = "HANDSET_ID_NOT_CONFIGURED";

	private HandsetIdAccessType() {
	}

	public static HandsetIdAccessType getInstance() {
		return INSTANCE;
	}

	@Override
	public String translateValueForDB(String path, Integer value) {
		// Zero and null both become the marker, so a stored zero reads back as null, not 0.
		return value == null || value == 0 ? NOT_CONFIGURED : value.toString();
	}

	@Override
	public Integer translateValueForModel(String path, String value) {
		// Any other non-numeric string makes Integer.valueOf throw NumberFormatException.
		return value == null || value.length() == 0 || NOT_CONFIGURED.equals(value) ? null : Integer.valueOf(value);
	}

}
