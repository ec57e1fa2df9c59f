/*
 * Resets a target path when a read entry's value matches one of the search values. The
 * three-argument constructor uses "" as the only search value, and the two-argument one also
 * resets the searched path itself. Subclasses change the match by overriding getSearchPath,
 * getSearchValues, checkValue and getResetValue.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class ResetValueAction implements ResetAction {
	private String searchPath;
	private String[] searchValues;
	private String resetPath;
	private String resetValue;
	
	public ResetValueAction(String searchPath, String resetValue)  {
		this(searchPath, searchPath, resetValue);
	}
	
	public ResetValueAction(String searchPath, String resetPath, String resetValue)  {
		this(searchPath, "", resetPath, resetValue);
	}
	
	public ResetValueAction(String searchPath, String searchValue, String resetPath, String resetValue)  {
		this.searchPath = searchPath;
		this.searchValues = new String[] { searchValue };
		this.resetPath = resetPath;
		this.resetValue = resetValue;
	}
	
	@Override
	public String getSearchPath(Map<String, Integer> context) {
		return searchPath;
	}

	@Override
	public Collection<DataEntry> processEntry(Map<String, Integer> context, DataBunch bunch, DataEntry entry) {
		Collection<DataEntry> resetEntries = new ArrayList<DataEntry>();
		String value = entry.getValue();
		// Each matching search value adds its own reset entry, so a repeated search value yields
		// duplicate entries.
		for (String searchValue : getSearchValues(context)) {
			if (checkValue(searchValue, value)) {
				DataEntry resetEntry = new DataEntry(getResetPath());
				// Reusing the read entry's context aims the reset at the same indexed element,
				// such as the same box, as the match.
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
