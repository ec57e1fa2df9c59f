/*
 * Nine constants, RINGS_1 to RINGS_9, are the values allowed for ringsBeforeHangup.
 */
package com.welvotor.phoenix.commands.optionsMenu.callBack;

public enum Rings {
	RINGS_1, RINGS_2, RINGS_3, RINGS_4, RINGS_5, RINGS_6, RINGS_7, RINGS_8, RINGS_9
}
