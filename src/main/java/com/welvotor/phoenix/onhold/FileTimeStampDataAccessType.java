/*
 * Converts between Date and the database timestamp text, using the FILE_NOT_FOUND string for a
 * missing date in both directions. Writing always uses the format without a space before the AM/PM
 * marker, and reading tries that format first before falling back to the spaced one.
 */
package com.welvotor.phoenix.onhold;

import com.welvotor.phoenix.data.DataAccessType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileTimeStampDataAccessType extends DataAccessType<Date>
{
	// ================================================================================================
	// Static Fields

	/** Logger */
	private static final Log logger = LogFactory.getLog( FileTimeStampDataAccessType.class );

	/**
	 * Quoted parts are literal text; day and month are unpadded, the year has two digits, and the
	 * clock is 12-hour.
	 */
	private final static SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat( "'DAY'd'_MONTH'M'_YEAR'yy'_TIME'h:mm:ssa" );

	private final static SimpleDateFormat TIMESTAMP_FORMAT2 = new SimpleDateFormat( "'DAY'd'_MONTH'M'_YEAR'yy'_TIME'h:mm:ss a" );

	// ================================================================================================
	// Public Methods

	@Override
	public String translateValueForDB( String path, Date date )
	{
		String rValue = null;
		if ( logger.isDebugEnabled() )
			logger.debug( "translateValueForDB(Date=" + date + ") - start" );

		if ( null == date )
		{
			if ( logger.isDebugEnabled() )
				logger.debug( "translateValueForDB() - end - return value=" + "FILE_NOT_FOUND" );
			return "FILE_NOT_FOUND";
		}

		try
		{
			rValue = TIMESTAMP_FORMAT.format( date );
			if ( logger.isDebugEnabled() )
				logger.debug( "translateValueForDB() - end - return value=" + rValue );
			return rValue;
		}
		catch ( Exception exception )
		{
			// Formatting failures are logged and reported as the missing-file string, so they read
			// back as a null date.
			logger.error( "translateValueForDB(DataAccessProperties, Object, Date)", exception ); //$NON-NLS-1$
			return "FILE_NOT_FOUND";
		}
	}

	@Override
	public Date translateValueForModel( String path, String value )
	{
		Date returnDate = null;
		if ( logger.isDebugEnabled() )
            logger.debug( "translateValueForModel(String=" + value + ") - start" );

		// The missing-file string maps back to null without attempting a parse.
		if ( "FILE_NOT_FOUND".equals( value ) )
		{
			if ( logger.isDebugEnabled() )
                logger.debug( "translateValueForModel() - end - return value=" + returnDate );
			return null;
		}

		try
		{
			try
			{
				returnDate = TIMESTAMP_FORMAT.parse( value );
			}
			catch ( ParseException exception )
			{
				// A ParseException from this second attempt falls to the outer catch, which logs
				// it and returns null.
				returnDate = TIMESTAMP_FORMAT2.parse( value );
			}
			if ( logger.isDebugEnabled() )
                logger.debug( "translateValueForModel() - end - return value=" + returnDate );
			return returnDate;
		}
		catch ( ParseException exception )
		{
			logger.error( "translateValueForModel(DataAccessProperties, Object, String)", exception ); //$NON-NLS-1$
			return null;
		}
	}
}
