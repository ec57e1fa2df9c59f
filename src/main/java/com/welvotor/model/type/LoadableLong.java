/*
 * Stores a Long as decimal text, optionally behind a fixed prefix and with an optional token that
 * stands for zero, mirroring LoadableInteger. Constructors chain to the two that set both fields,
 * with null meaning the feature is off. Unreadable input is logged and read as 0 rather than
 * thrown.
 */
package com.welvotor.model.type;

import com.welvotor.model.Context;
import com.welvotor.model.WeakChangeSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoadableLong extends LoadableValue<Long> {

	protected static Log logger = LogFactory.getLog(LoadableLong.class);
	private final String zeroValue;
	private final String prefix;

	public LoadableLong(Context context, String path) {
		this(context, path, null);
	}

	public LoadableLong(Context context, String path, WeakChangeSupport changeSupport, String propertyName) {
		this(context, path, changeSupport, propertyName, null);
	}

	public LoadableLong(Context context, String path, String prefix) {
		this(context, path, prefix, null);
	}

	public LoadableLong(Context context, String path, WeakChangeSupport changeSupport, String propertyName, String prefix) {
		this(context, path, changeSupport, propertyName, prefix, null);
	}

	public LoadableLong(Context context, String path, String prefix, String zeroValue) {
		super(context, path);
		this.prefix = prefix;
		this.zeroValue = zeroValue;
	}

	public LoadableLong(Context context, String path, WeakChangeSupport changeSupport, String propertyName, String prefix, String zeroValue) {
		super(context, path, changeSupport, propertyName);
		this.prefix = prefix;
		this.zeroValue = zeroValue;
	}

	@Override
	public String buildDbValue(Long modelValue) {
		// Unboxing makes a null value throw. With prefix "ID" and token "NONE", 0 is stored as
		// "NONE" and 42 as "ID42".
		if (modelValue == 0 && zeroValue != null) {
			return zeroValue;
		}
		if (prefix == null) {
			return String.valueOf(modelValue);
		} else {
			return prefix + String.valueOf(modelValue);
		}
	}

	@Override
	public Long parseModelValue(String dbValue) {
		try {
			// Checked before the prefix is removed, since the token is matched as a whole string.
			if (zeroValue != null && zeroValue.equals(dbValue)) {
				return 0l;
			}
			if (prefix != null) {
				// Drops prefix.length() leading characters whatever they are, so "ID42" becomes
				// "42".
				dbValue = dbValue.substring(prefix.length());
			}
			return Long.parseLong(dbValue);
		} catch (Exception e) {
			// Null, too short or non-numeric input all end here and give 0.
			logger.error("Could not parse long defaulting to 0", e);
			return 0l;
		}
	}

}
