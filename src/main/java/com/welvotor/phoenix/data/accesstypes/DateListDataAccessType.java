/*
 * Converts comma-separated dates, each in the same MONTHmm_DAYdd_YEARyy form as
 * DateDataAccessType, to and from a List<Date>.
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.data.DataAccessType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateListDataAccessType extends DataAccessType<List<Date>> {

	private SimpleDateFormat dateFormat = new SimpleDateFormat("'MONTH'MM'_DAY'dd'_YEAR'yy");

	@Override
	public List<Date> translateValueForModel(String path, String dbValue) {
		List<Date> list = new ArrayList<Date>();
		// Null input gives an empty list.
		if (dbValue == null) {
			return list;
		}
		try {
			String[] sdates = dbValue.split(",");
			for (String sd : sdates) {
				// Empty pieces left by leading, trailing or doubled commas are skipped.
				if (sd.length() != 0) {
					Date date = dateFormat.parse(sd);
					list.add(date);
				}
			}
		}
		catch (ParseException e) {
			// One bad date stops parsing; the dates read before it are kept and returned.
			logger.error("Failed to parse date: " + dbValue, e);
		}
		return list;
	}

	@Override
	public String translateValueForDB(String path, List<Date> value) {
		List<Date> list = value;
		StringBuilder builder = new StringBuilder();
		for (Date date : list) {
			String s = dateFormat.format(date);
			builder.append(s);
			builder.append(",");
		}

		// Drops the trailing comma; an empty list leaves the builder empty, so nothing is cut.
		if (builder.length() > 1) {
			builder.setLength(builder.length() - 1);
		}

		return builder.toString();
	}

}
