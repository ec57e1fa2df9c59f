/*
 * Reads and writes single dates in a text form such as MONTH03_DAY15_YEAR24: quoted literals
 * around a two-digit month, day and year.
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.data.DataAccessType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateDataAccessType extends DataAccessType<Date> {

	private SimpleDateFormat dateFormat = new SimpleDateFormat("'MONTH'MM'_DAY'dd'_YEAR'yy");

	@Override
	public Date translateValueForModel(String path, String dbValue) {
		try {
			// Unparsable text is logged and returned as null.
			return dateFormat.parse(dbValue);
		}
		catch (ParseException e) {
			logger.error("Failed to parse date: " + dbValue, e);
			return null;
		}
	}

	@Override
	public String translateValueForDB(String path, Date value) {
		return dateFormat.format(value);
	}
}
