/*
 * Choices for a remote blind transfer; the display value is the constant name plus _ACTION, for
 * example BLIND_TRANSFER_ACTION.
 */
package com.welvotor.phoenix.commands.optionsMenu.transferPreferences;

import com.welvotor.phoenix.model.DisplayValueProvider;

public enum BlindTransferAction implements DisplayValueProvider {

	CALL_SCREENING,
	BLIND_TRANSFER;

	public String getDisplayValue() {
		return toString() + "_ACTION";
	}
}
