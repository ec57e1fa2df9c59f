/*
 * Pairs a string index with a java.util.TimeZone and keeps a fixed, ordered table of such pairs,
 * most built from zone IDs and some from SimpleTimeZone with hand-set rules. Static initialization
 * runs in text order: the message source is fetched, the table is built, then a map from index to
 * entry is filled from it. Callers find an entry by index through that map or by matching a
 * TimeZone against the table. Each entry displays as its signed raw offset in hours and minutes
 * followed by a name from the message source, and that string doubles as its Spring default
 * message.
 */
package com.welvotor.model;

import java.util.HashMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class TimeZoneLibrary implements MessageSourceResolvable {
	/**
	 * Kept as text, so lookups must pass the exact string, such as "306", not a number.
	 */
	private String index;
	private TimeZone zone;
	/**
	 * Filled once, at class initialization, from allTimeZones.
	 */
	private static HashMap<String, TimeZoneLibrary> hashZone;

	public TimeZoneLibrary(String index, TimeZone zone) {
		super();
		this.index = index;
		this.zone = zone;
	}

	/**
	 * Depends on messageSource, set at class load; for a zone whose ID is "Asia/Tokyo" the
	 * looked-up key is "TIMEZONE_Asia/Tokyo".
	 */
	public String getName() { return messageSource.getMessage("TIMEZONE_" + zone.getID()); }
	
	public String toString() { 
		// Integer division truncates toward zero, so the hour keeps the offset's sign and drops
		// any fraction of an hour.
		int hours = getTimeZone().getRawOffset()/3600000;
		// The remainder carries the offset's sign, so abs makes the minutes non-negative.
		int minutes = Math.abs(getTimeZone().getRawOffset() % 3600000)/60000;
		// For a raw offset of -12600000 the hours are -3 and the remainder -1800000, so minutes
		// are 30 and the prefix is "(-03:30) "; %+03d always writes a sign and pads to two digits,
		// as in "+05".
		String zoneString = String.format("(%+03d:%02d) ", hours, minutes);
		
		return zoneString + getName();
	}

	/** The offset and name, as the forms show the zone. */
	public String getDisplayValue() { return toString(); }

	public String getIndex() {
		return this.index;
	}

	public TimeZone getTimeZone() {
		return this.zone;
	}

	// Prefers an exact match, then a zone with the same rules, then one with the same raw offset.
	public static TimeZoneLibrary getTimeZone(TimeZone zone) {
		// Both fallbacks keep only the first candidate in table order, so earlier entries win
		// ties.
		TimeZoneLibrary rulesMatch = null;
		TimeZoneLibrary offsetMatch = null;
		
		for (TimeZoneLibrary lib : getTimeZones()) {
			// An equal zone ends the search at once, ahead of any rules or offset match already
			// recorded.
			if (lib.getTimeZone().equals(zone)) {
				return lib;
			} else if (rulesMatch == null && lib.getTimeZone().hasSameRules(zone)) {
				// Same rules and offset, possibly under a different ID, such as an alias of the
				// requested zone.
				rulesMatch = lib;
			} else if (offsetMatch == null && lib.getTimeZone().getRawOffset() == zone.getRawOffset()) {
				// Reached only when the entry neither equals the zone nor is taken as the rules
				// match; raw offsets leave daylight saving out.
				offsetMatch = lib;
			}
		}
		
		// A rules match outranks an offset match even when the offset match came earlier in the
		// table.
		if (rulesMatch != null) {
			return rulesMatch;
		} else {
			// Null when no entry shares the zone's raw offset either.
			return offsetMatch;
		}
	}

	/**
	 * Returns null for an index missing from the table.
	 */
	public static TimeZoneLibrary getTimeZone(String index) {
		return hashZone.get(index);
	}

	public static final TimeZoneLibrary[] getTimeZones() {
		// Returns the shared array itself, so writing into it would change what every later lookup
		// by TimeZone scans.
		return allTimeZones;
	}

	/**
	 * Two entries are equal when their indexes match, whatever their zones; any other argument
	 * goes to Object.equals, an identity check that is false here.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof TimeZoneLibrary) {
			return getIndex().equals(((TimeZoneLibrary)obj).getIndex());
		} else
			return super.equals(obj);
	}

	/**
	 * Shared by every entry's getName and fetched once when the class loads, so the application
	 * services must be available before this class is first used.
	 */
	private static MessageSourceAccessor messageSource;
	static {
		// If this lookup throws, class initialization fails and every later use of the class fails
		// with it.
		messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	}
	
	// Each zone's display name is looked up as "TIMEZONE_" + its ID in the message source

	private static final TimeZoneLibrary[] allTimeZones =
		new TimeZoneLibrary[] {
			 new TimeZoneLibrary("1", TimeZone.getTimeZone("Pacific/Apia"))
			,new TimeZoneLibrary("2", TimeZone.getTimeZone("Pacific/Honolulu"))
			,new TimeZoneLibrary("3", TimeZone.getTimeZone("America/Anchorage"))
			,new TimeZoneLibrary("4", TimeZone.getTimeZone("America/Los_Angeles"))
			,new TimeZoneLibrary("306", new SimpleTimeZone(-28800000, "Pacific(Mexico)", 3, 1, -1, 720000, 9, 29, -1, 7200000))
			,new TimeZoneLibrary("10", TimeZone.getTimeZone("America/Denver"))
			,new TimeZoneLibrary("13", TimeZone.getTimeZone("America/Chihuahua"))
			,new TimeZoneLibrary("15", TimeZone.getTimeZone("America/Phoenix"))
			,new TimeZoneLibrary("305", new SimpleTimeZone(-25200000, "Mountain(Mexico)", 3, 1, -1, 720000, 9, 29, -1, 7200000))
			,new TimeZoneLibrary("20", TimeZone.getTimeZone("America/Chicago"))
			,new TimeZoneLibrary("25", TimeZone.getTimeZone("America/Regina"))
			,new TimeZoneLibrary("30", TimeZone.getTimeZone("America/Mexico_City"))
			,new TimeZoneLibrary("33", TimeZone.getTimeZone("America/Regina"))
			,new TimeZoneLibrary("304", new SimpleTimeZone(-21600000, "Central(Mexico)", 3, 1, -1, 720000, 9, 29, -1, 7200000))
			,new TimeZoneLibrary("35", TimeZone.getTimeZone("America/New_York"))
			,new TimeZoneLibrary("45", TimeZone.getTimeZone("America/Bogota"))
			,new TimeZoneLibrary("312", new SimpleTimeZone(-16200000, "Venezuela"))
			,new TimeZoneLibrary("50", TimeZone.getTimeZone("America/Halifax"))
			,new TimeZoneLibrary("55", TimeZone.getTimeZone("America/La_Paz"))
			,new TimeZoneLibrary("56", TimeZone.getTimeZone("America/Santiago"))
			,new TimeZoneLibrary("309", new SimpleTimeZone(-14400000, "Central_Brazil", 9, 8, -1, 0, 1, 15, -1, 0))
			,new TimeZoneLibrary("60", TimeZone.getTimeZone("America/St_Johns"))
			,new TimeZoneLibrary("65", TimeZone.getTimeZone("America/Sao_Paulo"))
			,new TimeZoneLibrary("73", TimeZone.getTimeZone("America/Godthab"))
			,new TimeZoneLibrary("310", new SimpleTimeZone(-10800000, "America/Montevideo", 9, 1, -1, 720000, 2, 8, -1, 7200000))
			,new TimeZoneLibrary("75", TimeZone.getTimeZone("Atlantic/South_Georgia"))
			,new TimeZoneLibrary("80", TimeZone.getTimeZone("Atlantic/Azores"))
			,new TimeZoneLibrary("83", TimeZone.getTimeZone("Atlantic/Cape_Verde"))
			,new TimeZoneLibrary("85", TimeZone.getTimeZone("Europe/London"))
			,new TimeZoneLibrary("90", TimeZone.getTimeZone("GMT"))
			,new TimeZoneLibrary("95", TimeZone.getTimeZone("Europe/Prague"))
			,new TimeZoneLibrary("100", TimeZone.getTimeZone("Europe/Belgrade"))
			,new TimeZoneLibrary("105", TimeZone.getTimeZone("Europe/Paris"))
			,new TimeZoneLibrary("110", TimeZone.getTimeZone("Europe/Berlin"))
			,new TimeZoneLibrary("113", TimeZone.getTimeZone("Africa/Luanda"))
			,new TimeZoneLibrary("115", TimeZone.getTimeZone("Europe/Minsk"))
			,new TimeZoneLibrary("120", TimeZone.getTimeZone("Africa/Cairo"))
			,new TimeZoneLibrary("125", TimeZone.getTimeZone("Europe/Helsinki"))
			,new TimeZoneLibrary("130", TimeZone.getTimeZone("Europe/Athens"))
			,new TimeZoneLibrary("135", TimeZone.getTimeZone("Asia/Jerusalem"))
			,new TimeZoneLibrary("140", TimeZone.getTimeZone("Africa/Harare"))
			,new TimeZoneLibrary("302", new SimpleTimeZone(7200000, "Middle_East", 2, 29, -1, 0, 9, 29, -7, 82800000))
			,new TimeZoneLibrary("303", new SimpleTimeZone(7200000, "Jordan", 2, 29, -5, 8280000, 9, 29, -6, 3600000))
			,new TimeZoneLibrary("307", new SimpleTimeZone(7200000, "Namibia", 3, 1, -1, 720000, 8, 1, -1, 7200000))
			,new TimeZoneLibrary("145", TimeZone.getTimeZone("Europe/Moscow"))
			,new TimeZoneLibrary("150", TimeZone.getTimeZone("Asia/Riyadh"))
			,new TimeZoneLibrary("155", TimeZone.getTimeZone("Africa/Nairobi"))
			,new TimeZoneLibrary("158", TimeZone.getTimeZone("Asia/Baghdad"))
			,new TimeZoneLibrary("308", new SimpleTimeZone(10800000, "Georgian"))
			,new TimeZoneLibrary("160", TimeZone.getTimeZone("Asia/Tehran"))
			,new TimeZoneLibrary("165", TimeZone.getTimeZone("Asia/Muscat"))
			,new TimeZoneLibrary("301", new SimpleTimeZone(14400000, "Azerbaijan", 2, 29, -1, 1440000, 9, 29, -1, 18000000))
			,new TimeZoneLibrary("311", new SimpleTimeZone(14400000, "Armenian", 2, 29, -1, 720000, 9, 29, -1, 10800000))
			,new TimeZoneLibrary("175", TimeZone.getTimeZone("Asia/Kabul"))
			,new TimeZoneLibrary("180", TimeZone.getTimeZone("Asia/Yekaterinburg"))
			,new TimeZoneLibrary("185", TimeZone.getTimeZone("Asia/Karachi"))
			,new TimeZoneLibrary("200", TimeZone.getTimeZone("Asia/Colombo"))
			,new TimeZoneLibrary("193", TimeZone.getTimeZone("Asia/Katmandu"))
			,new TimeZoneLibrary("195", TimeZone.getTimeZone("Asia/Dhaka"))
			,new TimeZoneLibrary("201", TimeZone.getTimeZone("Asia/Novosibirsk"))
			,new TimeZoneLibrary("203", TimeZone.getTimeZone("Asia/Rangoon"))
			,new TimeZoneLibrary("205", TimeZone.getTimeZone("Asia/Bangkok"))
			,new TimeZoneLibrary("207", TimeZone.getTimeZone("Asia/Krasnoyarsk"))
			,new TimeZoneLibrary("210", TimeZone.getTimeZone("Asia/Shanghai"))
			,new TimeZoneLibrary("215", TimeZone.getTimeZone("Asia/Singapore"))
			,new TimeZoneLibrary("220", TimeZone.getTimeZone("Asia/Taipei"))
			,new TimeZoneLibrary("225", TimeZone.getTimeZone("Australia/Perth"))
			,new TimeZoneLibrary("227", TimeZone.getTimeZone("Asia/Ulaanbaatar"))
			,new TimeZoneLibrary("230", TimeZone.getTimeZone("Asia/Seoul"))
			,new TimeZoneLibrary("235", TimeZone.getTimeZone("Asia/Tokyo"))
			,new TimeZoneLibrary("240", TimeZone.getTimeZone("Asia/Yakutsk"))
			,new TimeZoneLibrary("245", TimeZone.getTimeZone("Australia/Darwin"))
			,new TimeZoneLibrary("250", TimeZone.getTimeZone("Australia/Adelaide"))
			,new TimeZoneLibrary("255", TimeZone.getTimeZone("Australia/Sydney"))
			,new TimeZoneLibrary("260", TimeZone.getTimeZone("Australia/Brisbane"))
			,new TimeZoneLibrary("265", TimeZone.getTimeZone("Australia/Hobart"))
			,new TimeZoneLibrary("270", TimeZone.getTimeZone("Asia/Vladivostok"))
			,new TimeZoneLibrary("275", TimeZone.getTimeZone("Pacific/Guam"))
			,new TimeZoneLibrary("280", TimeZone.getTimeZone("Pacific/Guadalcanal"))
			,new TimeZoneLibrary("285", TimeZone.getTimeZone("Pacific/Fiji"))
			,new TimeZoneLibrary("290", TimeZone.getTimeZone("Pacific/Auckland"))
			,new TimeZoneLibrary("300", TimeZone.getTimeZone("Pacific/Tongatapu"))
	};

	static {
		// Runs after the allTimeZones initializer because static initializers run in text order;
		// placed above the array, the loop would read a null field.
		hashZone = new HashMap<String, TimeZoneLibrary>();
		
		for (int i=0; i<allTimeZones.length; i++) {
			// A repeated index would make the later entry replace the earlier one in the map while
			// both stayed in the array.
			hashZone.put(allTimeZones[i].getIndex(), allTimeZones[i]);
		}
	}

	/**
	 * Gives Spring the offset-and-name string as the fallback text.
	 */
	public String getDefaultMessage() {
		return toString();
	}

	public Object[] getArguments() {
		return null;
	}

	/**
	 * Supplies no codes, so a message source resolving this object has only the default message to
	 * use.
	 */
	public String[] getCodes() {
		return null;
	}

}
