/*
 * Stores an ordered list of local extensions with ring counts as comma-separated entries such as
 * "LEXT_100_RINGS3". buildDbValue writes each entry from the extension's target key and its ring
 * count; parseModelValue splits the string, parses each entry and resolves the key against all
 * local extensions in the context's database. Entries that fail to parse or name no known
 * extension are dropped without notice, and the result is unmodifiable.
 */
package com.welvotor.model.type;

import com.welvotor.model.CallHandlingLocalExtRing;
import com.welvotor.model.Context;
import com.welvotor.model.LocalExt;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadableExtRings extends LoadableValue<List<CallHandlingLocalExtRing>> {

	/**
	 * Parsing "LEXT_100_RINGS3" gives the strings "LEXT_100" and "3"; the second placeholder has
	 * no format type, so it comes back as a String, hence the Integer.valueOf below.
	 */
	private final MessageFormat TARGET_FORMAT = new MessageFormat("{0}_RINGS{1}");
	private Context context;

	public LoadableExtRings(Context context, String path) {
		super(context, path);
		this.context = context;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		this.context = context;
	}

	@Override
	public String buildDbValue(List<CallHandlingLocalExtRing> modelValue) {
		if (modelValue == null || modelValue.isEmpty())
			return "";

		StringBuilder builder = new StringBuilder();
		for (CallHandlingLocalExtRing target : modelValue) {
			Object[] args = { target.getLocalExt().getTargetKey(), target.getRings() };
			builder.append(TARGET_FORMAT.format(args));
			builder.append(",");
		}
		// The list is non-empty here, so this always trims the trailing comma, e.g.
		// "A_RINGS2,B_RINGS3," becomes "A_RINGS2,B_RINGS3".
		if (builder.length() > 0)
			builder.setLength(builder.length() - 1);
		return builder.toString();
	}

	@Override
	public List<CallHandlingLocalExtRing> parseModelValue(String dbValue) {
		List<CallHandlingLocalExtRing> list = new ArrayList<CallHandlingLocalExtRing>();
		// Needs a context with a database; the lookup map is rebuilt on every parse.
		Map<String, LocalExt> targetableMap = getPossibleValuesMap(context);
		// An empty string splits into one empty entry, which fails to parse and yields an empty
		// list; a null string throws.
		for (String key : dbValue.split(",")) {
			try {
				Object[] args = TARGET_FORMAT.parse(key);
				String lextKey = (String) args[0];
				Integer rings = Integer.valueOf((String) args[1]);
				LocalExt lext = targetableMap.get(lextKey);
				if (lext != null) {
					list.add(new CallHandlingLocalExtRing(lext, rings));
				}
			} catch (Exception e) {
				// Ignore.
			}
		}
		return Collections.unmodifiableList(list);
	}

	private Map<String, LocalExt> getPossibleValuesMap(Context context) {
		List<LocalExt> targetables = context.getDb().getAllLocalExts();
		Map<String, LocalExt> targetableMap = new HashMap<String, LocalExt>();
		for (LocalExt targetable : targetables) {
			// If two extensions share a key, the later one in the list replaces the earlier.
			targetableMap.put(targetable.getTargetKey(), targetable);
		}
		return targetableMap;
	}

}
