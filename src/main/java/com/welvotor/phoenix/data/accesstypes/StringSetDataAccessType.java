/*
 * Converts between a set of strings and one comma-separated database string; the output order
 * follows the set's iteration order, and reading a value back drops duplicate elements.
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.data.DataAccessType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class StringSetDataAccessType extends DataAccessType<Set<String>> {

	public StringSetDataAccessType() {
	}

	public String translateValueForDB(String path, Set<String> value) {
		if (null == value || value.isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (String string : value) {
			builder.append(string);
			builder.append(",");
		}
		// Drops the trailing comma added after the last element by the loop.
		builder.setLength(builder.length()-1);
		return builder.toString();
	}

	public Set<String> translateValueForModel(String path, String value) {
		if (null == value || value.length() == 0) {
			// Collections.emptySet is immutable, so adding to the result throws
			// UnsupportedOperationException on empty input, while the HashSet returned otherwise
			// accepts additions.
			return Collections.emptySet();
		}
		String[] strings = value.split(",");
		Set<String> returnSet = new HashSet<String>();
		returnSet.addAll(Arrays.asList(strings));
		return returnSet;
	}

}
