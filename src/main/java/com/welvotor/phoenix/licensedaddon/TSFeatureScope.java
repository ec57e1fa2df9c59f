/*
 * Feature scope values, plus a lenient parser for their names.
 */
package com.welvotor.phoenix.licensedaddon;

public enum TSFeatureScope {
	/**
	 * The declaration order is the ranking that Collections.max uses in TSFeature, so BOX_WIDE
	 * outranks SYSTEM_WIDE.
	 */
	NULL_SCOPE, SYSTEM_WIDE, BOX_WIDE;

	public static TSFeatureScope parseFeatureScope(String scope) {
		// Null, empty and unrecognised text all become NULL_SCOPE.
		if (scope == null || scope.length() == 0)
			return NULL_SCOPE;
		else if (scope.equalsIgnoreCase("SYSTEM_WIDE"))
			return SYSTEM_WIDE;
		else if (scope.equalsIgnoreCase("BOX_WIDE"))
			return BOX_WIDE;
		else
			return NULL_SCOPE;
	}
}
