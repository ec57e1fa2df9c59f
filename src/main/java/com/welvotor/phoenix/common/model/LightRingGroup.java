/*
 * Lightweight ring group entry with a fixed index and a caller-supplied toString pattern, plus a
 * mutable display name, label and active flag.
 */
package com.welvotor.phoenix.common.model;

import com.welvotor.phoenix.model.DisplayValueProvider;

import java.text.MessageFormat;

public class LightRingGroup implements DisplayValueProvider, ActiveItem {

	public LightRingGroup(int index, MessageFormat toString) {
		this.index = index;
		this.toString = toString;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final int getIndex() {
		return index;
	}

	public final String getLabel() {
		return label;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public String toString() {
		// Formats the pattern with the index as {0} on every call.
		return toString.format(new Object[] { index });
	}

	public String getDisplayValue() {
		// Without a label, the display name is shown alone; otherwise the text is "name - label",
		// and a null display name prints as "null".
		if (null == label || label.length() == 0)
			return displayName;

		return DISPLAY_VALUE.format(new Object[] { displayName, label });
	}

	private static final MessageFormat DISPLAY_VALUE = new MessageFormat("{0} - {1}");

	private String displayName;
	private boolean active;
	private final int index;
	private String label;
	private final MessageFormat toString;
}
