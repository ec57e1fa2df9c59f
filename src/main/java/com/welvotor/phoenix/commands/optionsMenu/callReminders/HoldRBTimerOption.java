/*
 * Seven choices for holdRBOption, from SEC_NEVER to MIN_2, in combo-box order.
 */
package com.welvotor.phoenix.commands.optionsMenu.callReminders;

public enum HoldRBTimerOption {
	SEC_NEVER,
	SEC_30,
	SEC_40,
	SEC_50,
	SEC_60,
	SEC_90,
	MIN_2
}
