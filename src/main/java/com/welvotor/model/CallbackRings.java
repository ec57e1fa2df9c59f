/*
 * Ring counts from one to nine, one constant per count.
 */
package com.welvotor.model;

public enum CallbackRings {
	RINGS_1,RINGS_2,RINGS_3,RINGS_4,RINGS_5,RINGS_6,RINGS_7,RINGS_8,RINGS_9
}
