/*
 * Maps a boolean to a stored flag: true is written as "1" and false as "0"; on reading, only
 * exactly "1" gives true.
 */
package com.welvotor.model.type;

import com.welvotor.model.Context;
import com.welvotor.model.WeakChangeSupport;

public class LoadableBoolean extends LoadableValue<Boolean> {

	public LoadableBoolean(Context context, String path) {
		super(context, path);
	}

	public LoadableBoolean(Context context, String path, WeakChangeSupport changeSupport, String propertyName) {
		super(context, path, changeSupport, propertyName);
	}

	/**
	 * A null model value fails on unboxing with a NullPointerException.
	 */
	@Override
	public String buildDbValue(Boolean modelValue) {
		return modelValue ? "1" : "0";
	}

	@Override
	public Boolean parseModelValue(String dbValue) {
		return "1".equals(dbValue);
	}
}
