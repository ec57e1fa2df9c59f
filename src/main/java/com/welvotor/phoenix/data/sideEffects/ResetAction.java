/*
 * Defines a reset: give the path to read for a context, then turn each read entry into entries to
 * write.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;

import java.util.Collection;
import java.util.Map;

public interface ResetAction {

	public String getSearchPath(Map<String, Integer> context);
	
	public Collection<DataEntry> processEntry(Map<String, Integer> context, DataBunch bunch, DataEntry entry);

}
