package com.welvotor.model;

/**
 * A VoicemailNotifyPager is an object used to wrap information about a voicemail notifyPager.
 *
 */
public enum VoicemailNotifyPager {
	/**
	 * Two choices only: every message or just the first.
	 */
	ALL_MSG,
	FIRST_MSG;
}
