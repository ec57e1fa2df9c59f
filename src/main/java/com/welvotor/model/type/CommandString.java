/*
 * Exposes a command value as plain text: the stored string and the model string are the same, so
 * reads and writes pass through unchanged, null included.
 */
package com.welvotor.model.type;

import com.welvotor.model.Context;
import com.welvotor.model.WeakChangeSupport;

public class CommandString extends CommandValue<String> {

	public CommandString(Context context, String path) {
		super(context, path);
	}

	public CommandString(Context context, String path, WeakChangeSupport changeSupport, String propertyName) {
		super(context, path, changeSupport, propertyName);
	}

	@Override
	public String parseModelValue(String dbValue) {
		return dbValue;
	}
	
	@Override
	public String buildDbValue(String modelValue) {
		return modelValue;
	}
}
