/*
 * Eight choices for parkRBOption, from SEC_NEVER to MIN_5, in combo-box order.
 */
package com.welvotor.phoenix.commands.optionsMenu.callReminders;

public enum ParkRBTimerOption {
	SEC_NEVER,
	SEC_30,
	SEC_60,
	SEC_90,
	MIN_2,
	MIN_3,
	MIN_4,
	MIN_5
}
