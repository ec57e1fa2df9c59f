package com.welvotor.ui.constraints;

import com.welvotor.model.DialPlanNumberType;

/**
 * Tests that a base dial number and the numbers following it, as many as the range, are reserved
 * by no other dial plan entry. Entries of the same type are the range's own numbers and are
 * skipped.
 */
public class UniqueDialPlanNumberRangeConstraint extends UniqueDialPlanNumberConstraint {

	private final int range;

	public UniqueDialPlanNumberRangeConstraint(String dialNumberProperty, DialPlanNumberType dialNumberType, int range) {
		super(dialNumberProperty, dialNumberType);
		this.range = range;
	}

	@Override
	protected boolean hasConflict(DialPlanNumberType checkType, String checkValue, DialPlanNumberType otherType, String otherValue) {
		if (checkType == otherType) {
			return false;
		}
		int base;
		try {
			base = Integer.parseInt(checkValue);
		} catch (NumberFormatException e) {
			// A non-numeric value cannot be stepped, so it is checked as a single value with no
			// range.
			return super.hasConflict(checkType, checkValue, otherType, otherValue);
		}
		// For example, base 200 with range 3 checks 200, 201 and 202. A range of 0 or less checks
		// nothing and passes. Leading zeros are lost, so "0200" is stepped as 200, 201 and so on.
		for (int i = 0; i < range; i++) {
			if (super.hasConflict(checkType, String.valueOf(base + i), otherType, otherValue)) {
				return true;
			}
		}
		return false;
	}
}
