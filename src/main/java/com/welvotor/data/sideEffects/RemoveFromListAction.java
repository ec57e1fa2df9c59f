package com.welvotor.data.sideEffects;

import com.welvotor.data.impl.DataEntry;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Strips the search values out of a comma-separated list instead of replacing the whole value.
 */
public class RemoveFromListAction extends ResetValueAction {
	
	public RemoveFromListAction(String searchPath, String resetPath) {
		super(searchPath, "", resetPath, "");
	}
	
	public String getResetValue(Map<String, Integer> context, DataEntry entry) {
		String value = entry.getValue();
		for (String searchValue : getSearchValues(context)) {
			// searchValue is quoted and matched only as a whole item of the list.
			value = value.replaceAll("(?<=^|,)" + Pattern.quote(searchValue) + "(,|$)", "");
			// Trims the trailing comma left when the removed item was last. For example, "A,B"
			// with B removed becomes "A," and then "A".
			if (value.endsWith(",")) {
				value = value.substring(0, value.length() - 1);
			}
		}
		return value;
	}
	
	public boolean checkValue(String searchValue, String entryValue) {
		// Matches whole items only, so "RG_POS1" does not match inside "RG_POS10".
		return Arrays.asList(entryValue.split(",")).contains(searchValue);
	}
	
}
