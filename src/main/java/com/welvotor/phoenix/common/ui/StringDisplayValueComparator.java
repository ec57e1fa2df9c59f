/*
 * Compares strings by display value, with null treated as empty text.
 */
package com.welvotor.phoenix.common.ui;

public class StringDisplayValueComparator extends DisplayValueComparator<String>{

	@Override
	protected String convertToString(String obj) {
		return obj != null ? obj : "";
	}

}
