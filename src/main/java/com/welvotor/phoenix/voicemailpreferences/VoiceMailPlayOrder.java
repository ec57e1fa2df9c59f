/*
 * Choices for the order messages are played in: oldest first or newest first.
 */
package com.welvotor.phoenix.voicemailpreferences;

public enum VoiceMailPlayOrder {
	OLDEST_MSG, NEWEST_MSG;
}
