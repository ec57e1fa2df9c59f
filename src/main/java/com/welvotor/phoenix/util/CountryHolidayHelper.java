/*
 * Reads a country holiday XML file from a fixed path relative to the working directory. It answers
 * four kinds of question: the file's version as text, the version as one comparable int, the list
 * of country keys, and one country's holidays as a map from date to name. Every public call parses
 * the file again through `getCountryHolidaysDoc`. A load failure is logged and replaced by an
 * empty document. The version methods then fall back to 0, the key list holds only its
 * placeholder, and the holiday map comes back empty.
 */
package com.welvotor.phoenix.util;

import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.jdesktop.swingx.calendar.CalendarUtils;

public class CountryHolidayHelper {
	private static Log logger = LogFactory.getLog(CountryHolidayHelper.class);

	public static final String COUNTRY_FILE_PATH = "ApplicationFiles/Settings/CountryHolidays.xml";
	private static final String COUNTRY_XPATH = "/CountryHolidays/data/countryInfo/countryNameKey";

	private static Document getCountryHolidaysDoc() {
		SAXReader saxReader = new SAXReader();
		try {
			// do not resolve external entities
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Parsing assumes the file is Latin-1 encoded.
			saxReader.setEncoding("latin1");
			return saxReader.read(new FileInputStream(COUNTRY_FILE_PATH));
		} catch (Exception e) {
			logger.error("Failed to load country holidays docment", e);
		}
		// Reached only after a load failure. The empty document makes every later xpath query find
		// nothing.
		return DocumentHelper.createDocument();
	}

	public static String getCountryHolidaysVersionString() {
		// This default is returned when the version node is missing. An empty document gives a
		// null node, and its `getText` throws inside the try.
		String versionStr = "0.00.000";

		try {
			Document document = getCountryHolidaysDoc();
			versionStr = document.selectSingleNode("/CountryHolidays/version").getText();
		} catch (Exception e) {
			logger.warn("Could not determine country holidays version", e);
		}

		return versionStr;
	}

	public static int getCountryHolidaysVersion() {

		final String versionStr = getCountryHolidaysVersionString();
		final String[] versionSplit = versionStr.split("\\.");
		// Any version without exactly three dot-separated parts, including the "0.00.000"
		// fallback's counterpart forms, yields 0.
		if (versionSplit.length != 3) {
			logger.warn("Could not determine country holidays version defaulting to 0");
			return 0;
		}

		try {
			final int major = Integer.parseInt(versionSplit[0]);
			final int minor = Integer.parseInt(versionSplit[1]);
			final int build = Integer.parseInt(versionSplit[2]);
			// "1.02.003" gives 100000 + 2000 + 3 = 102003. Results stay ordered only while minor
			// is below 100 and build below 1000.
			return major * 100000 + minor * 1000 + build;
		} catch (NumberFormatException e) {
			logger.warn("Could not determine country holidays version defaulting to 0", e);
		}

		return 0;
	}

	public static String[] getCountryHolidayKeys() {
		Document document = getCountryHolidaysDoc();

		List<Node> nodes = (List<Node>) document.selectNodes(COUNTRY_XPATH);
		// Slot 0 holds the "SELECT" placeholder, so the array is one longer than the node list. An
		// empty document gives just {"SELECT"}.
		String[] countryHolidayKeys = new String[nodes.size() + 1];
		countryHolidayKeys[0] = "SELECT";
		for (int i = 0; i < nodes.size(); i++) {
			countryHolidayKeys[i + 1] = nodes.get(i).getText();
		}
		return countryHolidayKeys;
	}

	/**
	 * The doubled single quotes are MessageFormat's escape for a literal quote, so the key is
	 * quoted inside the xpath predicate.
	 */
	private final static MessageFormat HOLIDAY_XPATH = new MessageFormat("/CountryHolidays/data/countryInfo[countryNameKey=''{0}'']/days/date");

	public static Map<Date, String> getHolidays(String countryHolidayKey) {

		HashMap<Date, String> holidays = new HashMap<Date, String>();
		Calendar cal = Calendar.getInstance();
		// One calendar, set to the start of today, is reused for every node. Its time fields stay
		// at zero, so each key is midnight local time.
		CalendarUtils.startOfDay(cal);

		List<Node> nodes = getCountryHolidaysDoc().selectNodes(HOLIDAY_XPATH.format(new String[] { countryHolidayKey }));
		for (Node node : nodes) {
			// These queries are relative to each date node. A missing child gives null, and the
			// `getText` below then throws `NullPointerException` out of this method.
			Node name = node.selectSingleNode(new String("name"));

			Node day = node.selectSingleNode(new String("date/day"));
			Node month = node.selectSingleNode(new String("date/month"));
			Node year = node.selectSingleNode(new String("date/year"));

			cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day.getText().trim()));
			// Calendar months are zero-based, so "12" becomes 11.
			cal.set(Calendar.MONTH, Integer.parseInt(month.getText().trim()) - 1);
			cal.set(Calendar.YEAR, Integer.parseInt(year.getText().trim()));

			// `getTime` returns a new Date for each node. Two holidays on the same day leave only
			// the later name.
			holidays.put(cal.getTime(), name.getText());
		}

		return holidays;
	}

}
