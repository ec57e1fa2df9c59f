package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.impl.DataEntry;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Removes matching items from a comma-separated list value instead of replacing the whole value.
 */
public class RemoveFromListAction extends ResetValueAction {

	public RemoveFromListAction(String searchPath, String resetPath) {
		super(searchPath, resetPath, "");
	}

	@Override
	public String getResetValue(Map<String, Integer> context, DataEntry entry) {
		String value = entry.getValue();
		for (String searchValue : getSearchValues(context)) {
			// The search value is quoted and removed only as a whole item with its comma, e.g.
			// "A,B,C" without "B" gives "A,C".
			value = value.replaceAll("(?<=^|,)" + Pattern.quote(searchValue) + "(,|$)", "");
			// Removing the last item leaves a trailing comma, as in "A,B" becoming "A,".
			if (value.endsWith(",")) {
				value = value.substring(0, value.length() - 1);
			}
		}
		return value;
	}
	
	@Override
	public boolean checkValue(String searchValue, String entryValue) {
		// Whole items only, so "RG_POS1" does not match inside "RG_POS10".
		return Arrays.asList(entryValue.split(",")).contains(searchValue);
	}
}
