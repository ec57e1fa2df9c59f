/*
 * On-hold transfer sound choices: music or ringback.
 */
package com.welvotor.model;

public enum OnHoldTransferSound {

	ONHOLD_MUSIC,
	ONHOLD_RINGBACK

}
