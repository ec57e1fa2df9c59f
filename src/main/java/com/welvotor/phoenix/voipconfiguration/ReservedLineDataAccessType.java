/*
 * Converts reserved line counts to and from database tokens: 0 maps to the shared token, any other
 * count n maps to ReservedLines_n, and reading reverses this through the same MessageFormat. One
 * shared instance is exposed through getInstance.
 */
package com.welvotor.phoenix.voipconfiguration;

import com.welvotor.phoenix.data.DataAccessType;

import java.text.MessageFormat;
import java.text.ParseException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReservedLineDataAccessType extends DataAccessType<Integer> {
    private static final ReservedLineDataAccessType INSTANCE = new ReservedLineDataAccessType();
    private static final Log LOG = LogFactory.getLog(ReservedLineDataAccessType.class);
    private static final String RESERVED_LINES_SHARED = "ReservedLines_Shared";
    private static final MessageFormat DB_FORMAT = new MessageFormat("ReservedLines_{0}");
    
    private ReservedLineDataAccessType() {
        // Nothing to do
    }
    
    public static ReservedLineDataAccessType getInstance() {
        return INSTANCE;
    }
    
    @Override
    public String translateValueForDB(String path, Integer value) {
        // 0 marks a row that uses shared lines rather than a fixed count; for example, 5 becomes
        // ReservedLines_5.
        if (value == 0) {
            return RESERVED_LINES_SHARED;
        }
        
        // The value is passed as a string so that MessageFormat adds no grouping separators,
        // keeping the token readable by translateValueForModel's Integer.valueOf.
        return DB_FORMAT.format(new Object[] {String.valueOf(value)});
    }

    @Override
    public Integer translateValueForModel(String path, String value) {
        try {
            if (RESERVED_LINES_SHARED.equals(value)) {
                return 0;
            }
            
			// A MessageFormat pattern without a format type parses its argument back as a String,
			// so ReservedLines_12 yields "12".
			String parsedValue = (String) DB_FORMAT.parse(value)[0];
            return Integer.valueOf(parsedValue);
        } catch (ParseException exception) {
            LOG.error("translateValueForModel(String, String)", exception);
            return 0;
        }
    }

}
