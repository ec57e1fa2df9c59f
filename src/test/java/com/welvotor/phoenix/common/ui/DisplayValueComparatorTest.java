package com.welvotor.phoenix.common.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Lists of call targets sorted by their display values, as the program's target lists and combos sort them. */
class DisplayValueComparatorTest {

	/**
	 * The given list interleaves numbers counting down from 119 with names counting down from
	 * "Sales t", so it starts "119", "Sales t", "118", "Sales s" and neither kind is in order.
	 */
	@Test
	void namesComeBeforeNumbersWhateverOrderTheListCameIn() {
		List<String> expected = new ArrayList<String>();
		List<String> given = new ArrayList<String>();
		for (int i = 0; i < 20; i++) {
			expected.add("Sales " + (char) ('a' + i));
		}
		for (int i = 0; i < 20; i++) {
			expected.add(String.valueOf(100 + i));
		}
		for (int i = 0; i < 20; i++) {
			given.add(String.valueOf(119 - i));
			given.add("Sales " + (char) ('t' - i));
		}

		// After sorting, all twenty names must come before the numbers, and the numbers must run
		// from 100 to 119.
		given.sort(new StringDisplayValueComparator());
		assertEquals(expected, given);
	}
}
