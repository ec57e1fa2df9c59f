/*
 * Choices for the maximum voicemail message length, one to eight minutes.
 */
package com.welvotor.phoenix.voicemailpreferences;

public enum VoiceMailMaxLength {
	MIN_1, MIN_2, MIN_3, MIN_4, MIN_5, MIN_6, MIN_7, MIN_8;
}
