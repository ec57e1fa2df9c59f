/*
 * Choices for the number of rings, one through nine.
 */
package com.welvotor.model;

public enum NotifOptNumRings {
	rings_1, rings_2, rings_3, rings_4, rings_5, rings_6, rings_7, rings_8, rings_9
}
