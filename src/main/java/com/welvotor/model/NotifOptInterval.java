/*
 * Notification interval choices, from 5 to 60 minutes.
 */
package com.welvotor.model;

public enum NotifOptInterval {
	MIN_5, MIN_10, MIN_15, MIN_20, MIN_30, MIN_40, MIN_50, MIN_60
}
