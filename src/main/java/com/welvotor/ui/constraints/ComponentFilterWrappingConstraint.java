/*
 * Validates a String property by replaying it through a text component filter one character at a
 * time, as if the user had typed it. A single filter is used directly; several are combined in an
 * AndTextComponentFilter.
 */
package com.welvotor.ui.constraints;

import com.welvotor.ui.component.filter.AndTextComponentFilter;
import com.welvotor.ui.component.filter.BaseTextComponentFilter;

import org.springframework.binding.PropertyAccessStrategy;

/**
 * This wrapper allows a BaseTextComponentFilter to be reused in a constraint.
 * Several filters are combined with an AndTextComponentFilter.
 *
 */
public class ComponentFilterWrappingConstraint extends AbstractPhoenixConstraint {

	private final BaseTextComponentFilter filter;
	
	public ComponentFilterWrappingConstraint(String propertyName, String type, BaseTextComponentFilter... filters) {
		super(propertyName, type);
		if (filters.length == 1) {
			filter = filters[0];
		} else {
			filter = new AndTextComponentFilter(filters);
		}
	}
	
	@Override
	protected boolean test(PropertyAccessStrategy pas) {
		String value = (String)pas.getPropertyValue(this.getPropertyName());
		// For "ab" the filter sees ('a', "", 0) and then ('b', "a", 1). The first rejection fails
		// the test, and an empty string passes.
		for (int i=0; i < value.length(); i++) {
			char c = value.charAt(i);
			String str = value.substring(0, i);
			boolean ret = filter.checkInput(c, str, i);
			if (ret == false) {
				return false;
			}
		}
		return true;
	}

}
