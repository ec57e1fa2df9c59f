/*
 * Parses a prefixed, underscore-separated 12-hour date-time string into a Calendar in the
 * library's time zone, or the default zone when none is given. An empty string yields null.
 */
package com.welvotor.phoenix.util;

import com.welvotor.model.TimeZoneLibrary;

import java.util.Calendar;

public class DateTimeHelper {
	public static Calendar parseDateTime(String dt, TimeZoneLibrary tzl) {
		Calendar tsTime = null;

		// `dt` must not be null. It needs four underscore parts, and the last one holds the time
		// as h:mm:ss followed by an AM/PM marker.
		if (!dt.equals("")) {
			String temp[] = dt.split("_");
			// Fixed-length prefixes are skipped: 3 chars before the day, 5 before the month, 4
			// before the year and 4 before the hour. The two-digit year gets "20" prepended.
			String day = temp[0].substring(3, temp[0].length());
			String month = temp[1].substring(5, temp[1].length());
			String year = "20" + temp[2].substring(4, temp[2].length());
			String timeTemp[] = temp[3].split(":");
			String hour = timeTemp[0].substring(4, timeTemp[0].length());
			String minute = timeTemp[1];
			String second = timeTemp[2].substring(0, 2);
			// Only the marker's first char is checked below. 'P' means PM and anything else means
			// AM.
			String ampm = timeTemp[2].substring(2, timeTemp[2].length());
			
			if (tzl != null) {
				tsTime = Calendar.getInstance(tzl.getTimeZone());
			} else {
				// Milliseconds are never set, so they keep the value from the current time.
				tsTime = Calendar.getInstance();
			}
			
			// Calendar.HOUR runs 0-11, so 12 o'clock maps to 0
			tsTime.set(Calendar.HOUR, Integer.parseInt(hour) % 12);
			tsTime.set(Calendar.MINUTE, Integer.parseInt(minute));
			tsTime.set(Calendar.SECOND, Integer.parseInt(second));
			tsTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
			tsTime.set(Calendar.MONTH, Integer.parseInt(month) - 1);
			tsTime.set(Calendar.YEAR, Integer.parseInt(year));
			
			// `HOUR` combined with `AM_PM` gives the hour of day, so hour 3 with 'P' resolves to
			// 15.
			tsTime.set(Calendar.AM_PM, ampm.charAt(0) == 'P' ? Calendar.PM : Calendar.AM);
			
			// forces the calendar fields to be recomputed
			tsTime.getTimeInMillis();
		}

		return tsTime;
	}
}
