/*
 * Default reset action: it matches an entry whose value equals a fixed search value and produces
 * one reset entry with a fixed reset value. Subclasses change the outcome by overriding
 * getSearchValues, checkValue or getResetValue, which processEntry calls once per search value.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class ResetValueAction implements ResetAction {

	private String searchPath;
	private String[] searchValues;
	private String resetPath;
	private String resetValue;
	
	public ResetValueAction(String searchPath, String resetValue) {
		// Searches and resets the same path, so a match is overwritten where it was found.
		this(searchPath, searchPath, resetValue);
	}
	
	public ResetValueAction(String searchPath, String resetPath, String resetValue) {
		// The search value defaults to the empty string, so only empty entries match unless
		// getSearchValues is overridden.
		this(searchPath, "", resetPath, resetValue);
	}
	
	public ResetValueAction(String searchPath, String searchValue, String resetPath, String resetValue) {
		this.searchPath = searchPath;
		this.searchValues = new String[]{searchValue};
		this.resetPath = resetPath;
		this.resetValue = resetValue;
	}
	
	public String getSearchPath(Map<String, Integer> context) {
		return searchPath;
	}
	
	public Collection<DataEntry> processEntry(Map<String, Integer> context, DataBunch bunch, DataEntry entry) {
		Collection<DataEntry> resetEntries = new ArrayList<DataEntry>();
		String value = entry.getValue();
		for (String searchValue : getSearchValues(context)) {
			if (checkValue(searchValue, value)) {
				DataEntry resetEntry = new DataEntry(getResetPath());
				// The reset entry takes the matched entry's context, which ties it to that entry's
				// indices.
				resetEntry.setContext(entry.getContext());
				resetEntry.setValue(getResetValue(context, entry));
				resetEntries.add(resetEntry);
			}
		}
		return resetEntries;
	}

	public boolean checkValue(String searchValue, String entryValue) {
		return entryValue.equals(searchValue);
	}

	public String[] getSearchValues(Map<String, Integer> context) {
		return searchValues;
	}
	
	public String getResetPath() {
		return resetPath;
	}

	public String getResetValue(Map<String, Integer> context, DataEntry entry) {
		return resetValue;
	}

}
