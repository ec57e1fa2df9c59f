/*
 * Converts between RunningCalendar objects and the database's text form of the system time, which
 * spells out day, month, two-digit year and 12-hour time with an AM/PM marker. One shared instance
 * is used through instance().
 */
package com.welvotor.phoenix.scheduling;

import com.welvotor.phoenix.data.DataAccessType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RunningCalendarDataAccessType extends DataAccessType<RunningCalendar>{
    private static final RunningCalendarDataAccessType INSTANCE = new RunningCalendarDataAccessType();
    
    private SimpleDateFormat dateFormat = new SimpleDateFormat("'DAY'dd'_MONTH'MM'_YEAR'yy'_TIME'hh:mm:ss a");
	
	
	private RunningCalendarDataAccessType() {
		// singleton
	}
	
	
	@Override
	public RunningCalendar translateValueForModel(String path, String value)  {
       
	    Date date = null;
        try {
            // If the text does not match the pattern, the error is logged and the calendar starts
            // from the local current time instead of failing the load.
            date = dateFormat.parse(value);
            
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);  
            
            return new RunningCalendar(cal);
            
        } catch (ParseException e) {
        	logger.error("Could not load system time", e); 
        	return new RunningCalendar(Calendar.getInstance());
        }
        
	}
	
	
	@Override
	public String translateValueForDB(String path, RunningCalendar value) {
        // Writes the calendar's current time, including any ticks added since it was loaded.
        return dateFormat.format(value.getCalendar().getTime());
	}
	

	
    public static RunningCalendarDataAccessType instance() {
		return INSTANCE;
	}

}
