/*
 * Supplies a map from string keys to component filters.
 */
package com.welvotor.phoenix.common.ui.filters;

import java.util.Map;

public interface ComponentFilterProvider {
	public Map<String, ComponentFilter> getComponentFilters();
}
