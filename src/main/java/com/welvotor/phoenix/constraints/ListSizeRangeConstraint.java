/*
 * Passes when the size of a collection property lies within an inclusive range, and both bounds
 * are used as the message arguments.
 */
package com.welvotor.phoenix.constraints;

import java.util.Collection;

import org.springframework.binding.PropertyAccessStrategy;

public class ListSizeRangeConstraint extends AbstractPhoenixConstraint {

	private final int minSize;
	private final int maxSize;

	public ListSizeRangeConstraint(String propertyName, int minSize, int maxSize) {
		super(propertyName,"ListSizeRangeConstraint.label", minSize, maxSize);
		this.minSize = minSize;
		this.maxSize = maxSize;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean test(PropertyAccessStrategy pas) {

		Collection<Object> collection = (Collection<Object>) pas
				.getPropertyValue(getPropertyName());
		// A null collection throws here.
		int size = collection.size();

		// Both ends are inclusive: with min 1 and max 3, sizes 1 to 3 pass while 0 and 4 fail.
		return minSize <= size && size <= maxSize;
	}
}
