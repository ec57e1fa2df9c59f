/*
 * Stores integers behind an INDEX prefix, so 3 becomes "INDEX3".
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.data.DataAccessType;

public class IndexAccessType extends DataAccessType<Integer> {

	private String INDEX_PREFIX = "INDEX";

	@Override
	public String translateValueForDB(String path, Integer value) {
		return INDEX_PREFIX + value;
	}

	@Override
	public Integer translateValueForModel(String path, String dbValue) {
		try {
			// Every INDEX occurrence is removed before parsing; non-numeric text gives -1.
			return Integer.parseInt(dbValue.replace(INDEX_PREFIX, ""));
		}
		catch (NumberFormatException e) {
			return -1;
		}
	}

}
