/*
 * Stores a date as text in the pattern given to the constructor, formatting on write and parsing
 * on read with one SimpleDateFormat per holder.
 */
package com.welvotor.model.type;

import com.welvotor.model.Context;
import com.welvotor.model.WeakChangeSupport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoadableDate extends LoadableValue<Date> {

	protected static Log logger = LogFactory.getLog(LoadableDate.class);
	private final SimpleDateFormat dateFormat;

	public LoadableDate(Context context, String path, String format) {
		super(context, path);
		this.dateFormat = new SimpleDateFormat(format);
	}

	public LoadableDate(Context context, String path,
			WeakChangeSupport changeSupport, String propertyName, String format) {
		super(context, path, changeSupport, propertyName);
		this.dateFormat = new SimpleDateFormat(format);
	}

	@Override
	public String buildDbValue(Date modelValue) {
		return dateFormat.format(modelValue);
	}

	@Override
	public Date parseModelValue(String dbValue) {
		// Unparseable text is logged as a warning and read as null rather than failing; text after
		// a matching date is ignored by parse.
		try {
			return dateFormat.parse(dbValue);
		} catch (ParseException e) {
			logger.warn("Failed to parse date with format "
					+ dateFormat.toPattern() + " - " + dbValue);
			return null;
		}
	}
}
