/*
 * Stores a reserved line count, writing 0 as "ReservedLines_Shared" and any other count n as
 * "ReservedLines_n". Parsing reverses both forms, and anything it cannot read is logged and
 * treated as 0, the shared setting.
 */
package com.welvotor.model.type;

import com.welvotor.model.Context;
import com.welvotor.model.WeakChangeSupport;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoadableReservedLines extends LoadableValue<Integer> {
	
	private static Log logger = LogFactory.getLog(LoadableReservedLines.class);
	private static final String RESERVED_LINES_SHARED = "ReservedLines_Shared";
	private static final MessageFormat DB_FORMAT = new MessageFormat("ReservedLines_{0}");

	public LoadableReservedLines(Context context, String path) {
		super(context, path);
	}

	public LoadableReservedLines(Context context, String path, WeakChangeSupport changeSupport, String propertyName) {
		super(context, path, changeSupport, propertyName);
	}

	@Override
	public String buildDbValue(Integer modelValue) {
		// Unboxing makes a null count throw.
		if (modelValue == 0) {
			return RESERVED_LINES_SHARED;
		} else {
			// The count is passed as a string so that MessageFormat adds no locale grouping,
			// which Integer.valueOf in parseModelValue could not read.
			return DB_FORMAT.format(new Object[] { String.valueOf(modelValue) });
		}
	}

	@Override
	public Integer parseModelValue(String dbValue) {
		try {
			// The shared form must be checked first, because the pattern below would accept it and
			// then fail to read "Shared" as a number.
			if (RESERVED_LINES_SHARED.equals(dbValue)) {
				return 0;
			} else {
				// "ReservedLines_4" yields the string "4" and so the count 4.
				String parsedValue = (String) DB_FORMAT.parse(dbValue)[0];
				return Integer.valueOf(parsedValue);
			}
		} catch (Exception e) {
			logger.error("Could not parse integer from: " + dbValue, e);
			return 0;
		}
	}

}
