package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.impl.DataEntry;

import java.util.Map;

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
			// The search value is used as a regex; it also drops trailing commas, e.g. "A,B,C"
			// without "B" gives "A,C".
			value = value.replaceAll(searchValue + ",*", "");
			// Removing the last item leaves a trailing comma, as in "A,B" becoming "A,".
			if (value.endsWith(",")) {
				value = value.substring(0, value.length() - 1);
			}
		}
		return value;
	}
	
	@Override
	public boolean checkValue(String searchValue, String entryValue) {
		// Substring match, so any list holding the value triggers a reset.
		return entryValue.contains(searchValue);
	}
}
