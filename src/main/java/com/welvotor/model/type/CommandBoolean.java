package com.welvotor.model.type;

import com.welvotor.model.Context;
import com.welvotor.model.WeakChangeSupport;

/**
 * 
 * Set to true to turn the switch on, false to turn it off
 *
 */
public class CommandBoolean extends CommandValue<Boolean> {

	public CommandBoolean(Context context, String path) {
		super(context, path);
	}

	public CommandBoolean(Context context, String path, WeakChangeSupport changeSupport, String propertyName) {
		super(context, path, changeSupport, propertyName);
	}

	@Override
	public String buildDbValue(Boolean modelValue) {
		// Unboxing throws NullPointerException when the model value is null.
		return modelValue ? "1" : "0";
	}

	@Override
	public Boolean parseModelValue(String dbValue) {
		// Only the exact string "1" is true; null, "" or any other text reads as false.
		return "1".equals(dbValue);
	}
}
