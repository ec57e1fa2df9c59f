/*
 * Clears call-handling actions that point at a removed target and compacts the indexed list
 * holding them. processEntry takes one entry and a bunch containing its siblings. If the entry's
 * value matches a search value, every sibling after it moves down one index. The matched entry
 * moves to the highest original index and gets the reset value, and all changed entries are
 * returned. Subclasses override getSearchValues, checkValue or getResetValue to change what
 * matches and what is written.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.QueryUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CallHandlingResetAction implements ResetAction
{
	private String callHandlingNode;
	private String actionLeaf;
	private String[] searchValues;
	private String resetValue;

	public CallHandlingResetAction(String callHandlingNode, String actionLeaf, String resetValue)
	{
		// With no search values nothing matches unless a subclass overrides getSearchValues.
		this(callHandlingNode, actionLeaf, new String[0], resetValue);
	}

	public CallHandlingResetAction(String callHandlingNode, String actionLeaf, String[] searchValues, String resetValue)
	{
		this.callHandlingNode = callHandlingNode;
		this.actionLeaf = actionLeaf;
		this.searchValues = searchValues;		
		this.resetValue = resetValue;
	}

	public String getSearchPath(Map<String, Integer> context)
	{
		return callHandlingNode + "/" + actionLeaf;
	}

	public Collection<DataEntry> processEntry(Map<String, Integer> context, DataBunch bunch, DataEntry entry)
	{
		Collection<DataEntry> resetEntries = new ArrayList<DataEntry>();
		String value = entry.getValue();
		for (String searchValue : getSearchValues(context))
		{
			if (checkValue(searchValue, value))
			{
				// Process the entries
				Map<String, Integer> allContext = new HashMap<String, Integer>(entry.getContext());
				// Entries with no index for the call-handling node are left untouched.
				if (allContext.containsKey(callHandlingNode))
				{
					// Collapse all the entries above this
					int removedIndex = allContext.remove(callHandlingNode).intValue();

					// Adjust the context as needed for each row to be corrected
					DataEntry checkEntry = new DataEntry(getSearchPath(context));
					checkEntry.setContext(allContext);

					// Update all the related entries					
					int largestIndex = 0;
					for (String path : QueryUtil.resolvePath(checkEntry.getPath()))
					{
						DataEntry relatedEntry = bunch.get(path);
						Map<String, Integer> relatedContext = relatedEntry.getContext();
						int index = relatedContext.get(callHandlingNode).intValue();
						if (index > largestIndex)
						{
							largestIndex = index;
						}

						// Collapse the index if needed
						if (index > removedIndex)
						{
							relatedContext.put(callHandlingNode, index - 1);
							relatedEntry.setContext(relatedContext);

							// Add the entry as needing an update
							resetEntries.add(relatedEntry);
						}
					}

					// Update the reference entry with the valid context
					Map<String, Integer> entryContext = entry.getContext();
					// largestIndex comes from the indexes before shifting, so the matched entry
					// takes the slot freed at the end of the list.
					entryContext.put(callHandlingNode, largestIndex);
					entry.setContext(entryContext);
					entry.setValue(getResetValue(entryContext, entry));
					resetEntries.add(entry);
				}
			}
		}
		return resetEntries;
	}

	public String[] getSearchValues(Map<String, Integer> context)
	{
		return searchValues;
	}

	public boolean checkValue(String searchValue, String entryValue)
	{
		// An exact match; subclasses can loosen it.
		return entryValue.equals(searchValue);
	}

	public String getResetValue(Map<String, Integer> context, DataEntry entry)
	{
		return resetValue;
	}
}
