/*
 * Converts between epoch-millisecond numbers (Long or Integer) and text using one date pattern
 * given at construction. doConvert picks the direction from the target class, and any other
 * pairing of source and target ends in UnsupportedOperationException.
 */
package com.welvotor.ui.converter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.support.AbstractConverter;

public class FormatMillisecondsConverter extends AbstractConverter {

	/**
	 * Built once from the pattern and reused by every format and parse call on this converter.
	 */
	private DateFormat format;

	public FormatMillisecondsConverter(String stringFormat) {
		format = new SimpleDateFormat(stringFormat);
	}

	@Override
	protected Object doConvert(Object source, Class targetClass, ConversionContext context) throws Exception {
		if (targetClass == String.class) {
			if (source instanceof Long) {
				Date date = new Date(((Long) source).longValue());
				return format.format(date);
			} else if (source instanceof Integer) {
				// An Integer source is widened to long and read as milliseconds since the epoch,
				// so 1000 formats as one second after the epoch in the format's time zone.
				Date date = new Date(((Integer) source).intValue());
				return format.format(date);
			}
		} else if (targetClass == Integer.class || targetClass == Long.class) {
			if (source instanceof String) {
				// The parsed instant is returned in the requested target type.
				Date date = format.parse((String) source);
				if (targetClass == Integer.class) {
					// The cast keeps only the low 32 bits of the parsed millisecond count.
					return Integer.valueOf((int) date.getTime());
				}
				return Long.valueOf(date.getTime());
			}
		}
		throw new UnsupportedOperationException("Unsupported conversion operation " + source.getClass() + " > "
				+ targetClass);
	}

	@Override
	public Class<?>[] getSourceClasses() {
		return new Class[] { String.class, Integer.class, Long.class };
	}

	@Override
	public Class<?>[] getTargetClasses() {
		return new Class[] { String.class, Integer.class, Long.class };
	}
}
