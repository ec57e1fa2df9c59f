/*
 * Holds one CallHandlingPage per CallHandlingTab, created on the first getTabs call and kept after
 * that.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.common.model.CallHandlingOptions.CallHandlingTab;

import java.util.EnumMap;
import java.util.Map;

public class ModePage
{
	private EnumMap<CallHandlingTab, CallHandlingPage> tabs =
		new EnumMap<CallHandlingTab, CallHandlingPage>(
				CallHandlingTab.class);

	public Map<CallHandlingTab, CallHandlingPage> getTabs()
	{
		if (tabs.isEmpty())
		{
			CallHandlingTab[] callTabs = CallHandlingTab.values();
			for (CallHandlingTab tab : callTabs)
				tabs.put(tab, new CallHandlingPage(tab));
		}
		// Returns the live EnumMap, which iterates in tab declaration order.
		return tabs;
	}
}
