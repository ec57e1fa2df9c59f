/*
 * Checks that a collection property's size lies in an inclusive range, with both bounds as message
 * arguments. For min 1 and max 3, sizes 1 to 3 pass while 0 and 4 fail.
 */
package com.welvotor.ui.constraints;

import java.util.Collection;

import org.springframework.binding.PropertyAccessStrategy;

/**
 * Tests for minSize &lt;= targetList.size() &lt;= maxSize
 * 
 *
 */
public class ListSizeRangeConstraint extends AbstractPhoenixConstraint {

	private final int minSize;
	private final int maxSize;
	
	public ListSizeRangeConstraint(String targetList, int minSize, int maxSize) {
		super(targetList, 
				"ListSizeRangeConstraint.label",
				Integer.valueOf(minSize), Integer.valueOf(maxSize)
				);
		this.minSize = minSize;
		this.maxSize = maxSize;
	}

	@Override
	protected boolean test(PropertyAccessStrategy pas) {
		Collection<?> l = (Collection<?>)pas.getPropertyValue(this.getPropertyName());
		int size = l.size();
		return (minSize <= size && size <= maxSize) ? true : false;
	}

}
