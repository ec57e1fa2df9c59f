/*
 * Registration intervals for IP extensions. The internal list starts at two minutes, while the
 * external list also offers the 15, 30 and 60 second choices.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.extensionsIp;

public enum RegInterval {
	SEC_15, SEC_30, SEC_60, MIN_2, MIN_5, MIN_10, MIN_15, MIN_20, MIN_30, MIN_40, MIN_50, MIN_60,

	;

	public static RegInterval[] getInternalValues() {
		return new RegInterval[] { MIN_2, MIN_5, MIN_10, MIN_15, MIN_20, MIN_30, MIN_40, MIN_50, MIN_60 };
	}

	public static RegInterval[] getExternalValues() {
		return new RegInterval[] { SEC_15, SEC_30, SEC_60, MIN_2, MIN_5, MIN_10, MIN_15, MIN_20, MIN_30, MIN_40, MIN_50, MIN_60 };
	}
}
