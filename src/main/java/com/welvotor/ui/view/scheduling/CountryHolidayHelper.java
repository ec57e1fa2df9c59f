/*
 * Reads a country holidays XML file from a fixed relative path and answers questions about it: its
 * version as text and as a number, the list of country keys, and the dated holidays for one
 * country. Every public call parses the file again through getCountryHolidaysDoc. That method does
 * not throw: on any load failure it logs and returns an empty document, so callers then find no
 * nodes rather than getting an exception.
 */
package com.welvotor.ui.view.scheduling;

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

public class CountryHolidayHelper
{
    private static Log logger = LogFactory.getLog(CountryHolidayHelper.class);
    /**
     * Relative path, resolved against the process working directory.
     */
    public static final String COUNTRY_FILE_PATH = "ApplicationFiles\\Settings\\CountryHolidays.xml";
    private static final String COUNTRY_XPATH = "/CountryHolidays/data/countryInfo/countryNameKey";

    private static Document getCountryHolidaysDoc()
    {
        SAXReader saxReader = new SAXReader();
        try
        {
            // The reader is told to decode the stream as Latin-1.
            saxReader.setEncoding("latin1");
            // Do not resolve external entities
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return saxReader.read(new FileInputStream(COUNTRY_FILE_PATH));
        }
        catch (Exception e)
        {
            logger.error("Failed to load country holidays docment", e);
            return DocumentHelper.createDocument();
        }
    }

    public static String getCountryHolidaysVersionString()
    {
        // Returned when the document has no version node; selectSingleNode then yields null, and
        // the resulting exception is caught below.
        String versionStr = "0.00.000";
        try
        {
            Document document = getCountryHolidaysDoc();
            versionStr = document.selectSingleNode("/CountryHolidays/version").getText();
        }
        catch (Exception e)
        {
            logger.warn("Could not determine country holidays version", e);
        }

        return versionStr;
    }

    public static int getCountryHolidaysVersion()
    {
        String versionStr = getCountryHolidaysVersionString();
        
        // Splits on literal dots and needs exactly three parts; for example "2.05.123" gives
        // 2*100000 + 5*1000 + 123 = 205123, and the default "0.00.000" gives 0.
        String[] versionSplit = versionStr.split("\\.");
        if(versionSplit.length != 3)
        {
            logger.warn("Could not determine country holidays version defaulting to 0");
            return 0;
        }
            
        try
        {
            int major = Integer.parseInt(versionSplit[0]);
            int minor = Integer.parseInt(versionSplit[1]);
            int build = Integer.parseInt(versionSplit[2]);

            // Ordering between versions holds only while build stays below 1000 and minor below
            // 100, since larger values spill into the next field.
            return (100000 * major) + (1000 * minor) + build;
        }
        catch (NumberFormatException e)
        {
            logger.warn("Could not determine country holidays version defaulting to 0", e);
            return 0;
        }
    }

    public static String[] getCountryHolidayKeys()
    {
        Document document = getCountryHolidaysDoc();
        @SuppressWarnings("unchecked")
        List<Node> nodes = document.selectNodes(COUNTRY_XPATH);
        // Slot 0 holds the placeholder key "SELECT" ahead of the countries, so the array is one
        // longer than the node list; an empty document yields just that entry.
        String[] countryHolidayKeys = new String[nodes.size() + 1];
        countryHolidayKeys[0] = "SELECT";
        for (int i = 0; i < nodes.size(); i++)
            countryHolidayKeys[i + 1] = nodes.get(i).getText();
        return countryHolidayKeys;
    }

    /**
     * The doubled quotes are MessageFormat's escape for a literal single quote, so the country key
     * appears quoted inside the XPath predicate.
     */
    private static final MessageFormat HOLIDAY_XPATH = new MessageFormat("/CountryHolidays/data/countryInfo[countryNameKey=''{0}'']/days/date");

    @SuppressWarnings("unchecked")
    public static Map<Date, String> getHolidays(String countryHolidayKey)
    {
        HashMap<Date, String> holidays = new HashMap<Date, String>();
        // One Calendar is reused: startOfDay clears the time of day once, and only day, month and
        // year are set per node, so each stored Date is local midnight of its holiday.
        Calendar cal = Calendar.getInstance();
        CalendarUtils.startOfDay(cal);
        List<Node> nodes = getCountryHolidaysDoc().selectNodes(HOLIDAY_XPATH.format(new String[] { countryHolidayKey }));
        for (Node node : nodes)
        {
            // Paths are relative to each matched date node.
            Node name = node.selectSingleNode("name");
            Node day = node.selectSingleNode("date/day");
            Node month = node.selectSingleNode("date/month");
            Node year = node.selectSingleNode("date/year");
            // Text is trimmed before parsing; a missing or non-numeric field throws out of this
            // method, since nothing here catches it.
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day.getText().trim()));
            // By default Calendar numbers months from 0
            cal.set(Calendar.MONTH, Integer.parseInt(month.getText().trim()) - 1);
            cal.set(Calendar.YEAR, Integer.parseInt(year.getText().trim()));
            // Keys are Dates, so two entries on the same day keep only the name read last.
            holidays.put(cal.getTime(), name.getText());
        }

        return holidays;
    }
}
