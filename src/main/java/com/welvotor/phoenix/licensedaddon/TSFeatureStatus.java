/*
 * Feature states as read from the database, with a case-insensitive parser. A helper pulls the
 * remaining time out of a demo-active name.
 */
package com.welvotor.phoenix.licensedaddon;

public enum TSFeatureStatus {
	/**
	 * The declaration order is the ranking that TSFeature takes the maximum over. If any box
	 * reports FEATURE_FULL_NOT_AVAILABLE, that state wins for the whole feature.
	 */
	FEATURE_STATUS_NULL, FEATURE_STATUS_FILE, FEATURE_DEMO_AVAILABLE, FEATURE_DEMO_NOT_AVAILABLE, FEATURE_FULL_DISABLED, FEATURE_DEMO_ACTIVE, FEATURE_FULL_ACTIVE, FEATURE_FULL_NOT_AVAILABLE;

	public static TSFeatureStatus parseFeatureStatus(String name) {

		if (name == null || name.length() == 0) {
			return FEATURE_STATUS_NULL;
		}
		else if (name.equalsIgnoreCase("FEATURE_FULL_ACTIVE")) {
			return FEATURE_FULL_ACTIVE;
		}
		else if (name.equalsIgnoreCase("FEATURE_FULL_DISABLED")) {
			return FEATURE_FULL_DISABLED;
		}
		else if (name.equalsIgnoreCase("FEATURE_DEMO_NOT_AVAILABLE")) {
			return FEATURE_DEMO_NOT_AVAILABLE;
		}
		else if (name.toUpperCase().startsWith("FEATURE_DEMO_ACTIVE_")) {
			return FEATURE_DEMO_ACTIVE;
		}
		else if (name.equalsIgnoreCase("FEATURE_DEMO_AVAILABLE")) {
			return FEATURE_DEMO_AVAILABLE;
		}
		else if (name.equalsIgnoreCase("FEATURE_DEMO_AVAILABLE")) {
			return FEATURE_DEMO_AVAILABLE;
		}
		else if (name.equalsIgnoreCase("FEATURE_FULL_NOT_AVAILABLE")) {
			return FEATURE_FULL_NOT_AVAILABLE;
		}
		else {
			return FEATURE_STATUS_NULL;
		}
	}

	public static int parseActiveTime(String name) {
		// "FEATURE_DEMO_ACTIVE_30" gives 30. A suffix that is not an integer makes
		// Integer.parseInt throw NumberFormatException.
		if (name.toUpperCase().startsWith("FEATURE_DEMO_ACTIVE_")) {
			return Integer.parseInt(name.substring("FEATURE_DEMO_ACTIVE_".length()));
		}
		else {
			// Any name without the demo-active prefix gives -1.
			return -1;
		}
	}
}
