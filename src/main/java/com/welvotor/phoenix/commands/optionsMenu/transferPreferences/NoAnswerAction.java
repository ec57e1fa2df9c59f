/*
 * No-answer choices; the display value is the constant name plus _ACTION, for example
 * NOANSWER_ACTION.
 */
package com.welvotor.phoenix.commands.optionsMenu.transferPreferences;

import com.welvotor.phoenix.model.DisplayValueProvider;

public enum NoAnswerAction implements DisplayValueProvider {

	RING_BACK,
	NOANSWER;

	@Override
	public String getDisplayValue() {
		return toString() + "_ACTION";
	}
}
