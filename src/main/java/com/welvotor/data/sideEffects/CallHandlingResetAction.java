package com.welvotor.data.sideEffects;

import com.welvotor.data.impl.DataBunch;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.phoenix.data.impl.QueryUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * An implementation of reset action that accepts paramters to customize
 * how the search is done and what value should be used when resetting the
 * call handling actions.
 *
 */
public class CallHandlingResetAction implements ResetAction
{
	private String callHandlingNode;
	private String actionLeaf;
	private String[] searchValues;
	private String resetValue;

	public CallHandlingResetAction(String callHandlingNode, String actionLeaf, String resetValue)
	{
		this(callHandlingNode, actionLeaf, new String[] {}, resetValue);
	}

	public CallHandlingResetAction(String callHandlingNode, String actionLeaf, String[] searchValues, String resetValue)
	{
		this.callHandlingNode = callHandlingNode;
		this.actionLeaf = actionLeaf;
		this.searchValues = searchValues;
		this.resetValue = resetValue;
	}

	/**
	 * Build the search path.
	 */
	public String getSearchPath(Map<String, Integer> context)
	{
		return callHandlingNode + "/" + actionLeaf;
	}

	/**
	 * If the search criteria is matched, then adjust the subsequent actions.
	 */
	public Collection<DataEntry> processEntry(Map<String, Integer> context, DataBunch orginalBunch, DataEntry entry)
	{
		Collection<DataEntry> resetEntries = new ArrayList<DataEntry>();
		String value = entry.getValue();

		for (String searchValue : getSearchValues(context))
		{
			if (checkValue(searchValue, value))
			{
				Map<String, Integer> allContext = new HashMap<String, Integer>(entry.getContext());
				// Without an index for the call handling node there is no list to shift, so
				// nothing is changed.
				if (allContext.containsKey(callHandlingNode)) //there might be more than one of these for the same path
				{
					//update all subsequent actions
					int removedIndex = allContext.remove(callHandlingNode);
					DataEntry checkEntry = new DataEntry(getSearchPath(context));
					checkEntry.setContext(allContext);

					int largestIndex = 0;
					// Looks up every sibling action under the same parent context; each resolved
					// path must already exist in the original bunch.
					for (String path : QueryUtil.resolvePath(checkEntry.getPath()))
					{
						DataEntry relatedEntry = orginalBunch.get(path);
						Map<String, Integer> relatedContext = relatedEntry.getContext();

						int index = relatedContext.get(callHandlingNode);
						if (index > largestIndex)
							largestIndex = index;

						if (index > removedIndex)
						{
							//adjust the index
							relatedContext.put(callHandlingNode, index - 1);
							relatedEntry.setContext(relatedContext);
							resetEntries.add(relatedEntry);
						}
					}

					//update the last action
					Map<String, Integer> entryContext = entry.getContext();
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

	/**
	 * Check whether the entry value matches the search value.
	 */
	public boolean checkValue(String searchValue, String entryValue)
	{
		// Exact match only; subclasses can widen this, as the ARS action does.
		return entryValue.equals(searchValue);
	}

	/**
	 * The reset value.
	 */
	public String getResetValue(Map<String, Integer> context, DataEntry entry)
	{
		return resetValue;
	}
}
