package com.welvotor.phoenix.speeddials;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.phoenix.dialplan.DisplayNameType;

import org.junit.jupiter.api.Test;

/** Speed Dials > Add checks a new display name against the others while it is typed, starting from an empty one. */
class SpeedDialNamesTest {

	@Test
	void anEmptyNameMatchesNoOtherAndAStarIsOptional() {
		// An empty name, as when typing starts, must match nothing, and a leading star on the new
		// name is optional.
		assertFalse(DisplayNameType.SPEED_DIAL.isMatching("", "*301"));
		assertTrue(DisplayNameType.SPEED_DIAL.isMatching("301", "*301"));
		assertTrue(DisplayNameType.SPEED_DIAL.isMatching("*301", "*301"));
	}
}
