/*
 * Stores an Integer as decimal text, optionally behind a fixed prefix and with an optional token
 * that stands for zero. Every constructor chains to one of the last two, and a null prefix or zero
 * token means that feature is off. Parsing never throws: anything unreadable is logged and becomes
 * 0.
 */
package com.welvotor.model.type;

import com.welvotor.model.Context;
import com.welvotor.model.WeakChangeSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoadableInteger extends LoadableValue<Integer> {

	protected static Log logger = LogFactory.getLog(LoadableInteger.class);
	private final String zeroValue;
	private final String prefix;

	public LoadableInteger(Context context, String path) {
		this(context, path, null);
	}

	public LoadableInteger(Context context, String path, WeakChangeSupport changeSupport, String propertyName) {
		this(context, path, changeSupport, propertyName, null);
	}

	public LoadableInteger(Context context, String path, String prefix) {
		this(context, path, prefix, null);
	}

	public LoadableInteger(Context context, String path, WeakChangeSupport changeSupport, String propertyName, String prefix) {
		this(context, path, changeSupport, propertyName, prefix, null);
	}

	public LoadableInteger(Context context, String path, String prefix, String zeroValue) {
		super(context, path);
		this.prefix = prefix;
		this.zeroValue = zeroValue;
	}

	public LoadableInteger(Context context, String path, WeakChangeSupport changeSupport, String propertyName, String prefix, String zeroValue) {
		super(context, path, changeSupport, propertyName);
		this.prefix = prefix;
		this.zeroValue = zeroValue;
	}

	@Override
	public String buildDbValue(Integer modelValue) {
		// The value is unboxed, so null throws. The zero token wins over the prefix: with prefix
		// "P" and token "OFF", 0 gives "OFF" and 5 gives "P5".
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
	public Integer parseModelValue(String dbValue) {
		try {
			// The token is checked first because it need not carry the prefix.
			if (zeroValue != null && zeroValue.equals(dbValue)) {
				return 0;
			}
			if (prefix != null) {
				// Removes as many leading characters as the prefix has, without comparing them, so
				// "P5" gives "5".
				dbValue = dbValue.substring(prefix.length());
			}
			return Integer.parseInt(dbValue);
		} catch (Exception e) {
			// Covers a null string, text shorter than the prefix and non-numeric text, all of
			// which read as 0.
			logger.error("Could not parse integer defaulting to 0", e);
			return 0;
		}
	}

}
