/*
 * Supplies component filters keyed by strings.
 */
package com.welvotor.ui.component.filter;

import java.util.Map;

public interface ComponentFilterProvider
{
	public Map<String, ComponentFilter> getComponentFilters();
}
