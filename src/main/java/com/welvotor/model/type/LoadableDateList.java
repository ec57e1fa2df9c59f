/*
 * Stores a list of dates as comma-separated text, each formatted and parsed with the
 * SimpleDateFormat built from the constructor's pattern.
 */
package com.welvotor.model.type;

import com.welvotor.model.Context;
import com.welvotor.model.WeakChangeSupport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoadableDateList extends LoadableValue<List<Date>> {

	protected static Log logger = LogFactory.getLog(LoadableDateList.class);
	private final SimpleDateFormat dateFormat;

	public LoadableDateList(Context context, String path, String format) {
		super(context, path);
		this.dateFormat = new SimpleDateFormat(format);
	}

	public LoadableDateList(Context context, String path,
			WeakChangeSupport changeSupport, String propertyName, String format) {
		super(context, path, changeSupport, propertyName);
		this.dateFormat = new SimpleDateFormat(format);
	}

	@Override
	public String buildDbValue(List<Date> modelValue) {
		// Null and empty lists both give empty text; otherwise the dates are joined by commas, and
		// the trailing comma is cut by setLength.
		if (modelValue == null)
			return "";

		StringBuilder builder = new StringBuilder();
		for (Date date : modelValue) {
			builder.append(dateFormat.format(date));
			builder.append(",");
		}
		if (builder.length() > 0)
			builder.setLength(builder.length() - 1);
		return builder.toString();
	}

	@Override
	public List<Date> parseModelValue(String dbValue) {
		List<Date> list = new ArrayList<Date>();
		// Each piece that fails to parse is logged and skipped, so empty text yields an empty
		// list, while a null text fails on split.
		String[] dateStrs = dbValue.split(",");
		for (String dateStr : dateStrs) {
			try {
				list.add(dateFormat.parse(dateStr));
			} catch (ParseException e) {
				logger.error("Failed to parse date with format "
						+ dateFormat.toPattern() + " - " + dbValue, e);
			}
		}
		return list;
	}
}
