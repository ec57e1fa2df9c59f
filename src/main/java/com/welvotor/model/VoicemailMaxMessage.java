package com.welvotor.model;

/**
 * A VoicemailMaxMessage is an object used to wrap information about a voicemail maxMessage.
 *
 */
public enum VoicemailMaxMessage {
	/**
	 * Constants are listed in ascending order, from MIN_1 to MIN_8.
	 */
	MIN_1,
	MIN_2,
	MIN_3,
	MIN_4,
	MIN_5,
	MIN_6,
	MIN_7,
	MIN_8,
}
