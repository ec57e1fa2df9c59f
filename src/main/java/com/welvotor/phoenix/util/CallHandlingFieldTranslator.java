/*
 * Translates model field names for call handling into database xpaths, using the context object as
 * the first path segment. A call-handler field maps to a `callHandling` path and an announcement
 * field of the answered group maps to a `playName` path. Any other name comes back unchanged.
 * Zero-based model indexes become one-based path indexes, and some model field names are renamed
 * to their database names.
 */
package com.welvotor.phoenix.util;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CallHandlingFieldTranslator implements FieldTranslator {

	/**
	 * Uses only arguments 0 and 2, so the unset slots 1, 3 and 4 never appear in the output.
	 */
	public static MessageFormat CALL_HANDLING_ANNOUNCEMENT_XPATH = new MessageFormat("/db/{0}/answered/mode[{2}]/playName");
	public static final MessageFormat CALLHANDLING_XPATH = new MessageFormat("/db/{0}/{1}/mode[{2}]/callHandling[{3}]/{4}");

	private static Pattern callHandlingAnnouncmentField = Pattern.compile("callHandlingOptions.modeOptions\\[(\\p{Digit}*)\\].groups\\[answered\\].announcementOption");
	private static final Pattern callHandlingField = Pattern.compile("callHandlingOptions.modeOptions\\[(\\p{Digit}*)\\].groups\\[(\\p{Alpha}*)\\].callHandlers\\[(\\p{Digit}*)\\].(\\p{Alpha}*)");

	/**
	 * Two model fields, `callAction` and `callTarget`, both map to the same `action` field. Names
	 * not listed keep their own spelling.
	 */
	private static final Map<String, String> model2DbFields = new HashMap<String, String>();
	static {
		model2DbFields.put("ringCount", "rings");
		model2DbFields.put("callAction", "action");
		model2DbFields.put("callTarget", "action");
	}

	private static String getDbFieldName(String modelFieldName) {
		if (model2DbFields.containsKey(modelFieldName)) {
			return model2DbFields.get(modelFieldName);
		}
		return modelFieldName;
	}

	@Override
	public String translateField(String fieldName, Object context) {
		Matcher matcher = callHandlingField.matcher(fieldName);

		// Slot order follows the `CALLHANDLING_XPATH` placeholders: context, group, mode, handler,
		// field.
		Object args[] = new Object[5];
		args[0] = context;

		if (matcher.matches()) {
			args[1] = matcher.group(2);
			// Example:
			// "callHandlingOptions.modeOptions[0].groups[answered].callHandlers[2].ringCount" with
			// context "x" becomes "/db/x/answered/mode[1]/callHandling[3]/rings". An empty index
			// matches `\p{Digit}*`, but `parseInt` then throws `NumberFormatException`.
			args[2] = Integer.parseInt(matcher.group(1)) + 1;
			args[3] = Integer.parseInt(matcher.group(3)) + 1;
			args[4] = getDbFieldName(matcher.group(4));
			return CALLHANDLING_XPATH.format(args);
		}

		matcher = callHandlingAnnouncmentField.matcher(fieldName);

		if (matcher.matches()) {
			args[2] = Integer.parseInt(matcher.group(1)) + 1;
			return CALL_HANDLING_ANNOUNCEMENT_XPATH.format(args);
		}

		return fieldName;
	}

}
