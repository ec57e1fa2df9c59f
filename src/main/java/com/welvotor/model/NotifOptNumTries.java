/*
 * Choices for the number of notification attempts, ordered from never, then one through nine.
 */
package com.welvotor.model;

public enum NotifOptNumTries {
	ConfigNotifOptions_attempts_never, ConfigNotifOptions_attempts_1,
	ConfigNotifOptions_attempts_2, ConfigNotifOptions_attempts_3,
	ConfigNotifOptions_attempts_4, ConfigNotifOptions_attempts_5,
	ConfigNotifOptions_attempts_6, ConfigNotifOptions_attempts_7,
	ConfigNotifOptions_attempts_8, ConfigNotifOptions_attempts_9
}
