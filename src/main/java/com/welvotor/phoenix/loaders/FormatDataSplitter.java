package com.welvotor.phoenix.loaders;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * uses formats to split and join data. Uses a {@link MessageFormat} to split data and join strings.
 * <p>
 * Example: a {@link FormatDataSplitter} split using {@code "{0}:{1}"} and join using <code> "{0}-{1}"</code>.<br>
 * Given the DB value {@code "Hello:World"} the following will occur:<br>
 * 
 * <code>split("Hello:World"); //will give you {"Hello", "World"}</code> <br>
 * <code>join("Hello", "World");  //will give you "Hello-World"</code> <br>
 * 
 * @see MessageFormat
 */
public class FormatDataSplitter implements CompositeDataSplitter {
	private static Log logger = LogFactory.getLog(FormatDataSplitter.class);
	private final MessageFormat splitformat;
	private final MessageFormat combineFormat;

	public FormatDataSplitter(String format) {
		this.splitformat = new MessageFormat(format);
		// The one-argument form shares one MessageFormat for parsing and formatting, so split and
		// join round-trip.
		this.combineFormat = splitformat;
	}

	public FormatDataSplitter(String splitFormat, String combineFormat) {
		this.splitformat = new MessageFormat(splitFormat);
		this.combineFormat = new MessageFormat(combineFormat);
	}

	@Override
	public String join(String... toJoin) {
		return combineFormat.format(toJoin);
	}

	@Override
	public String[] split(String toSplit) {
		try {
			// MessageFormat.parse throws ParseException when the text does not match; that is
			// caught below.
			Object[] objs = splitformat.parse(toSplit);
			String[] strs = new String[objs.length];
			for (int i = 0; i < objs.length; i++) {
				// Arguments missing from the parse come back as null and become the string "null"
				// here.
				strs[i] = String.valueOf(objs[i]);
			}
			return strs;
		} catch (Exception e) {
			logger.error("Failed to parse " + toSplit, e);
			// On failure an empty array is returned, so callers see no values at all rather than
			// an exception.
			return new String[0];
		}
	}

}
