/*
 * Busy-handling choices; the display value is the constant name plus _ACTION, for example
 * RING_BACK_ACTION.
 */
package com.welvotor.phoenix.commands.optionsMenu.transferPreferences;

import com.welvotor.phoenix.model.DisplayValueProvider;

public enum BusyAction implements DisplayValueProvider {
	RING_BACK,
	BUSY;

	@Override
	public String getDisplayValue() {
		return toString() + "_ACTION";
	}
}
