/*
 * Wraps a millisecond duration, converts it to and from the SEC_-prefixed seconds text used for
 * storage and to localized display text; equality follows the millisecond value.
 */
package com.welvotor.phoenix.common.model;

import java.text.DecimalFormat;
import java.text.MessageFormat;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class Milliseconds {
	
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	public static final String SEC_PREFIX = "SEC_";
	public static final String MS_PREFIX = "MS_";
	
	private Long millis;  
	
	public Milliseconds(long millis)
	{
		this.millis = millis;
	}
	
	public Milliseconds(String format) throws NumberFormatException
	{
	    Float seconds = Float.parseFloat(format.replace(SEC_PREFIX, ""));
	    // Fractional milliseconds are truncated; "SEC_1.5", for example, becomes 1500.
	    millis = new Float (seconds * 1000).longValue();
	}
	
	public String getValueForDB()
	{
	    Float seconds = millis/1000.0f;
        // The quoted prefix is literal, so 1500 gives "SEC_1.5" and 2000 gives "SEC_2", which the
        // String constructor reads back.
        DecimalFormat fmt = new DecimalFormat( "'SEC_'###.###" );
        return fmt.format( seconds );
	}
	
	public float getSeconds(){
	    return millis/1000.0f;
	}
	
	public String toString()
	{
		if(millis == 0) 
		{
			 return messageSource.getMessage("IMMEDIATELY");
		}
		else if(millis < 1000) 
		{
			String format = messageSource.getMessage("Milliseconds_x");
			return MessageFormat.format(format, millis);
		}
		else if(millis == 1000)
		{
			return messageSource.getMessage("Second");
		}
		else 
		{
			String format = messageSource.getMessage("Seconds_x");
			// Uses one decimal place with half-even rounding, so 2500 shows as "2.5", 2000 as "2"
			// and 1250 as "1.2".
			String seconds = new DecimalFormat("##.#").format( getSeconds());
			return MessageFormat.format(format, seconds);
			
		}
		
	}
	
	public boolean equals( Object obj ) {
		// Falls back to Object.equals, which returns false for null.
		if ( obj == null )
			return super.equals( obj );
		// A non-Milliseconds argument is never equal.
		if ( !( obj instanceof Milliseconds ) )
			return false;
		Long otherMillis = ( (Milliseconds) obj ).millis;
		return millis.equals( otherMillis );
	}
	
	public int hashCode() {
		return millis.hashCode();
	}
}
