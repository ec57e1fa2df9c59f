/*
 * Groups the ring-sequence items for one prefix and mode; prefix and mode are fixed at
 * construction, and the item list starts empty.
 */
package com.welvotor.phoenix.common.model;

import java.util.ArrayList;
import java.util.List;

public class RingSequence {
	private final String prefix;
	private final int mode;
	
	private List<RingSequenceItem> availableExtensions = new ArrayList<RingSequenceItem>();

	public RingSequence(String prefix, int mode) {
		this.prefix = prefix;
		this.mode = mode;
	}

	public final int getMode() {
		return mode;
	}

	public final String getPrefix() {
		return prefix;
	}
	
	/**
	 * Keeps the caller's list itself, not a copy, so later changes to it are shared.
	 */
	public final void setAvailableExtensions(List<RingSequenceItem> availableExtensions) {
		this.availableExtensions = availableExtensions;
	}

	public final List<RingSequenceItem> getAvailableExtensions() {
		return availableExtensions;
	}
}
