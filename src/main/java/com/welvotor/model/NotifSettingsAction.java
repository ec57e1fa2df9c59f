/*
 * Two notification actions: TARGET_VOICEMAIL and TARGET_NOT_AVAIL.
 */
package com.welvotor.model;

public enum NotifSettingsAction {
	TARGET_VOICEMAIL, TARGET_NOT_AVAIL
}
