/*
 * Maps a stored time-zone string to a TimeZoneLibrary value through TimeZoneLibrary.getTimeZone,
 * and writes a value back as its index; a null value is logged and replaced by the index of the
 * JVM default time zone.
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.model.TimeZoneLibrary;

import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TimeZoneDataAccessType extends
		DataAccessType<TimeZoneLibrary> {

	private static final Log LOG = LogFactory.getLog(TimeZoneDataAccessType.class);

	public TimeZoneDataAccessType() {
	}

	@Override
	public TimeZoneLibrary translateValueForModel(String path, String value) {

		return TimeZoneLibrary.getTimeZone(value);
	}

	@Override
	public String translateValueForDB(String path, TimeZoneLibrary value) {
		String returnString;


		if (null == value) {
			LOG.error("Was passed a null timezone value, defaulting.");
			// Stores an index even for a null model value by looking up the JVM default TimeZone
			// in the library.
			returnString = TimeZoneLibrary.getTimeZone(TimeZone.getDefault()).getIndex();
		}
		else {
			returnString = value.getIndex();
		}

		return returnString;
	}
}
