/*
 * Stores text trimmed of surrounding whitespace in both directions, writing a null value as "".
 */
package com.welvotor.model.type;

import com.welvotor.model.Context;
import com.welvotor.model.WeakChangeSupport;

public class LoadableString extends LoadableValue<String> {

	public LoadableString(Context context, String path) {
		super(context, path);
	}

	public LoadableString(Context context, String path, WeakChangeSupport changeSupport, String propertyName) {
		super(context, path, changeSupport, propertyName);
	}

	@Override
	public String buildDbValue(String modelValue) {
		if (modelValue == null)
			return "";
		return modelValue.trim();
	}

	@Override
	public String parseModelValue(String dbValue) {
		// A null string from the database throws here.
		return dbValue.trim();
	}

}
