/*
 * Parses time-of-day text into a Date by trying a format with seconds and then one without, and
 * always writes values back in the format with seconds; text that neither format parses is logged
 * and yields null.
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.data.DataAccessType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles dates.
 * 
 */
public class TimeDataAccessType extends DataAccessType<Date> {

	private SimpleDateFormat dateFormat;
	private SimpleDateFormat dateFormat2;

	public TimeDataAccessType() {
		dateFormat = new SimpleDateFormat("h:mm:ss a");
		dateFormat2 = new SimpleDateFormat("h:mm a");
	}

	public Date translateValueForModel(String path, String value) {
		try {
			return dateFormat.parse(value);
		}
		catch (ParseException e) {
			try
			{
				// Second attempt for values without seconds, such as "3:15 PM", which the first
				// format rejects with ParseException.
				return dateFormat2.parse(value);
			} catch (ParseException ex) {
				logger.error("Failed to parse date: " + value, ex);
				return null;
			}
		}
	}

	public String translateValueForDB(String path, Date value) {
		// The output always includes seconds, so "3:15 PM" read in is written back as "3:15:00
		// PM".
		return dateFormat.format(value);
	}
}
