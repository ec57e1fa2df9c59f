package com.welvotor.phoenix.loaders;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * uses a {@link Pattern} to split data and a {@link MessageFormat} to join data.
 * <p>
 * Example: A {@link RegexDataSplitter} split using {@code "(\\w+):(\\w+)"} - these are groups, 1 and 2 respectively -
 * and join using <code> "{0}-{1}"</code>.<br>
 * Given the DB value {@code "Hello:World"} the following will occur:<br>
 * 
 * <code>split("Hello:World"); //will give you {"Hello", "World"}</code> <br>
 * <code>join("Hello", "World");  //will give you "Hello-World"</code> <br>
 * 
 * @see Pattern
 * @see MessageFormat
 */
public class RegexDataSplitter implements CompositeDataSplitter {
	private static Log logger = LogFactory.getLog(RegexDataSplitter.class);
	/**
	 * Read once when the class loads, so later changes to the log level do not affect the debug
	 * log below.
	 */
	private static boolean isDebug = logger.isDebugEnabled();
	private Pattern splitPattern;
	private MessageFormat combineFormat;

	public RegexDataSplitter(String splitRegex, String combineTemplate) {
		splitPattern = Pattern.compile(splitRegex);
		combineFormat = new MessageFormat(combineTemplate);
	}

	@Override
	public String join(String... toJoin) {
		return combineFormat.format(toJoin);
	}

	@Override
	public String[] split(String toSplit) {
		Matcher matcher = splitPattern.matcher(toSplit);
		// matches() needs the whole string to match, not just part of it.
		boolean matched = matcher.matches();

		// Sized by the pattern's group count, not by whether it matched, so callers always get the
		// same length.
		String[] groups = new String[matcher.groupCount()];
		if (matched) {
			for (int i = 0; i < groups.length; i++) {
				// Group 0 is the whole match, so capture groups start at 1.
				groups[i] = matcher.group(i + 1);
			}
			if (isDebug)
				logger.debug("Pattern " + splitPattern.toString() + " split string " + toSplit + " into " + Arrays.asList(groups));
		} else {
			logger.warn("Pattern " + splitPattern.toString() + " did not match string " + toSplit);
			// On a mismatch every slot is the empty string rather than null, keeping the array
			// length fixed.
			Arrays.fill(groups, "");
		}
		return groups;
	}
}
