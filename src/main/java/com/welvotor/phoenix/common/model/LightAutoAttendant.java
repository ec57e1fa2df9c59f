/*
 * Lightweight auto attendant entry identified by a fixed index, with a mutable name and active
 * flag.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.model.DisplayValueProvider;

import java.text.MessageFormat;

public class LightAutoAttendant implements DisplayValueProvider, ActiveItem {

	public LightAutoAttendant(int index) {
		this.index = index;
	}

	@Override
	public String getDisplayValue() {
		// Falls back to the bare index when no name is set, so index 3 gives "3", while index 3
		// named "Main" gives "3 - Main".
		if (null == name || name.length() == 0)
			return Integer.toString(index);

		return DISPLAY_VALUE.format(new Object[] { index, name });
	}

	public final int getIndex() {
		return index;
	}

	public final String getName() {
		return name;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Gives the key form, so index 3 yields "AA_POS3"; MessageFormat formats the number in the
		// default locale, so a large index gains grouping separators.
		return TO_STRING.format(new Object[] { index });
	}

	private static final MessageFormat DISPLAY_VALUE = new MessageFormat("{0} - {1}");

	private static final MessageFormat TO_STRING = new MessageFormat("AA_POS{0}");

	private boolean active;
	private final int index;
	private String name;
}
