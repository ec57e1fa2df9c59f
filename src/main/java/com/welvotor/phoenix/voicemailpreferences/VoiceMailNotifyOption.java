/*
 * Choices for when the pager is notified: on every message or only the first.
 */
package com.welvotor.phoenix.voicemailpreferences;

public enum VoiceMailNotifyOption {
	ALL_MSG, FIRST_MSG;
}
