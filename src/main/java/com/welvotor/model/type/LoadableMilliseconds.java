/*
 * Holds a duration in milliseconds in the model and stores it as seconds in the form "SEC_n",
 * where n may carry a fraction. An optional token, set once at construction, replaces the stored
 * form for zero. Parsing turns the seconds back into milliseconds and reads any failure as 0.
 */
package com.welvotor.model.type;

import com.welvotor.model.Context;
import com.welvotor.model.WeakChangeSupport;

import java.math.BigDecimal;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoadableMilliseconds  extends LoadableValue<Long> {

	private static Log logger = LogFactory.getLog(LoadableMilliseconds.class);
	private static final MessageFormat FORMAT = new MessageFormat("SEC_{0}");
	private static final int MULTIPLIER = 1000;
	/**
	 * Null means zero is written in the normal way, as "SEC_0".
	 */
	private final String ZERO_VALUE;
	
	public LoadableMilliseconds(Context context, String path) {
		this(context, path, null);
	}

	public LoadableMilliseconds(Context context, String path, WeakChangeSupport changeSupport, String propertyName) {
		this(context, path, changeSupport, propertyName, null);
	}
	
	public LoadableMilliseconds(Context context, String path, String zeroValue) {
		super(context, path);
		this.ZERO_VALUE = zeroValue;
	}
	
	public LoadableMilliseconds(Context context, String path, WeakChangeSupport changeSupport, String propertyName, String zeroValue) {
		super(context, path, changeSupport, propertyName);
		this.ZERO_VALUE = zeroValue;
	}
	
	@Override
	public String buildDbValue(Long modelValue) {
		// Unboxing makes a null value throw.
		if (modelValue == 0 && ZERO_VALUE != null) {
			return ZERO_VALUE;
		}
		// The seconds are written as a plain decimal string, without grouping.
		String secs = BigDecimal.valueOf(modelValue).divide(BigDecimal.valueOf(MULTIPLIER)).stripTrailingZeros().toPlainString();
		// Dividing by 1000 always ends in a finite decimal; 1500 gives "SEC_1.5", and 20000 gives
		// "SEC_20" because toPlainString expands the stripped form. Passing secs as a String stops
		// MessageFormat from reformatting it.
		return FORMAT.format(new Object[] {secs});
	}

	@Override
	public Long parseModelValue(String dbValue) {
		// Checked outside the try, so a null token with a null string goes on to parse, fails and
		// returns 0.
		if (ZERO_VALUE != null && ZERO_VALUE.equals(dbValue)) {
			return 0l;
		}
		try {
			Object[] args = FORMAT.parse(dbValue);
			String secs = args[0].toString();
			Double d = Double.valueOf(secs);
			d = d * (double) MULTIPLIER;
			// "SEC_1.5" gives 1.5, then 1500.0, then 1500; longValue truncates toward zero, so a
			// fraction of a millisecond is lost.
			return d.longValue() ;
		} catch (Exception e) {
			logger.error("Could not parse integer defaulting to 0", e);
			return 0l;
		}
	}

}
