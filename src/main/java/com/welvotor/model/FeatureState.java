/*
 * Lists feature states, with helpers that map stored names carrying a demo time suffix onto
 * FEATURE_DEMO_ACTIVE.
 */
package com.welvotor.model;

public enum FeatureState {
	FEATURE_STATUS_NULL,
	FEATURE_STATUS_FILE,
	FEATURE_DEMO_AVAILABLE,
	FEATURE_DEMO_NOT_AVAILABLE,
	FEATURE_FULL_DISABLED,
	FEATURE_DEMO_ACTIVE,
	FEATURE_FULL_ACTIVE,
	FEATURE_FULL_NOT_AVAILABLE;

	/**
	 * Null or empty input gives "FEATURE_STATUS_NULL". A name starting with "FEATURE_DEMO_ACTIVE_"
	 * in any case, e.g. "feature_demo_active_30", gives "FEATURE_DEMO_ACTIVE". Any other name is
	 * returned unchanged.
	 */
	public static String translateForModel(String _enumName) {
		if (null ==_enumName || _enumName.length() == 0) {
			return FEATURE_STATUS_NULL.toString();
		} else if (_enumName.toUpperCase().startsWith("FEATURE_DEMO_ACTIVE_")) {
			return FEATURE_DEMO_ACTIVE.toString();
		} else {
			return _enumName;
		}
	}

	/**
	 * Parses the text after the prefix, e.g. "FEATURE_DEMO_ACTIVE_30" gives 30. A name without the
	 * prefix gives -1, and a non-numeric suffix throws NumberFormatException.
	 */
	public static int parseActiveTime(String _enumName) {
		if (_enumName.toUpperCase().startsWith("FEATURE_DEMO_ACTIVE_")) {
			return Integer.parseInt(_enumName.substring("FEATURE_DEMO_ACTIVE_".length()));
		}
		
		return -1;
	}
}
