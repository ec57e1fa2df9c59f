/*
 * Contract for a step that builds a search path from a path context and turns each found entry
 * into reset entries.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;

import java.util.Collection;
import java.util.Map;

public interface ResetAction {
	String getSearchPath(Map<String, Integer> context);
	Collection<DataEntry> processEntry(Map<String, Integer> context, DataBunch bunch, DataEntry entry);
}
