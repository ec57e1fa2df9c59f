/*
 * Converts between a list of strings and one comma-separated database string, keeping element
 * order; null or empty input maps to an empty list or an empty string.
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.data.DataAccessType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles lists of strings.
 */
public class StringListDataAccessType extends DataAccessType<List<String>> {

	public StringListDataAccessType() {
	}

	public List<String> translateValueForModel(String path, String value) {
		if (null == value || value.length() == 0) {
			return new ArrayList<String>();
		}
		// String.split drops trailing empty strings, so "a,b," gives [a, b], while "a,,b" keeps
		// the empty middle element.
		String[] strings = value.split(",");
		List<String> list = new ArrayList<String>(strings.length);
		list.addAll(Arrays.asList(strings));
		return list;
	}

	public String translateValueForDB(String path, List<String> value) {
		if (null == value || value.isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (String string : value) {
			builder.append(string);
			builder.append(",");
		}
		// Removes the comma left after the last element, so [a, b] builds "a,b," and returns
		// "a,b".
		builder.setLength(builder.length()-1);
		return builder.toString();
	}

}
