/*
 * Wraps a CallerIDEntry together with a 1-based entry number for display, passing number, tag and
 * routing option through to the wrapped object. The form's edits therefore land on the model entry
 * itself.
 */
package com.welvotor.ui.view.calleridrouting;

import com.welvotor.model.CallerIDEntry;
import com.welvotor.model.CallerIDEntryRoutingSchemaOption;

public class WrappedEntry {

	/**
	 * The entry is the 1-based position that CallerIdView gives the entry. The no-argument
	 * constructor sets it to -1.
	 */
	private final int entry;

	private final CallerIDEntry callerIDEntry;

	/**
	 * Wraps a fresh, empty CallerIDEntry with entry number -1.
	 */
	public WrappedEntry() {
		entry = -1;
		callerIDEntry = new CallerIDEntry();
	}

	public WrappedEntry(int entry, CallerIDEntry callerIDEntry) {
		this.entry = entry;
		this.callerIDEntry = callerIDEntry;
	}

	public int getEntry() {
		return entry;
	}

	public String getNumber() {
		return callerIDEntry.getNumber();
	}

	public CallerIDEntryRoutingSchemaOption getRoutingSchemaOption() {
		return callerIDEntry.getRoutingSchemaOption();
	}

	public String getTag() {
		return callerIDEntry.getTag();
	}

	public void setNumber(String number) {
		callerIDEntry.setNumber(number);
	}

	public void setRoutingSchemaOption(CallerIDEntryRoutingSchemaOption routingSchemaOption) {
		callerIDEntry.setRoutingSchemaOption(routingSchemaOption);
	}

	public void setTag(String tag) {
		callerIDEntry.setTag(tag);
	}

	@Override
	public boolean equals(Object obj) {
		// Returns true if the base equality holds. Otherwise it hands obj to the wrapped entry's
		// equals, so the result depends on CallerIDEntry.equals when given a wrapper.
		if (super.equals(obj)) {
			return true;
		} else {
			return callerIDEntry.equals(obj);
		}
	}
}
