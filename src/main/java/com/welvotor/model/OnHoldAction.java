/*
 * Three on-hold actions: ONHOLD_BEEP, ONHOLD_SRC and ONHOLD_FILE.
 */
package com.welvotor.model;

public enum OnHoldAction {
	
	ONHOLD_BEEP,
	ONHOLD_SRC,
	ONHOLD_FILE

}
