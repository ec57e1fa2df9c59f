/*
 * Holds the speed-dial entry list and two caller-ID flags, each loaded from a path under
 * /db/speedDial in the given context. The flag accessors read and write straight through their
 * holders.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.util.ModelHelper;

import java.util.List;

public class SpeedDialSettings {
	private final List<SpeedDialEntry> entries;
	private final ValueHolder<Boolean> inCIDFirstThenLast;
	private final ValueHolder<Boolean> includedInCIDTagging;

	public SpeedDialSettings(final Context context) {
		// The list is built from the entry path with SpeedDialEntry as the element type, and
		// getEntries returns this same instance.
		entries = ModelHelper.createList(context, "/db/speedDial/entry", SpeedDialEntry.class);
		inCIDFirstThenLast = new LoadableBoolean(context, "/db/speedDial/isInCIDFirstThenLast");
		includedInCIDTagging = new LoadableBoolean(context, "/db/speedDial/isIncludedInCIDTagging");
	}

	public List<SpeedDialEntry> getEntries() {
		return entries;
	}
	public void setEntries(final List<SpeedDialEntry> entries) {
	}

	public boolean isInCIDFirstThenLast() {
		return inCIDFirstThenLast.getValue();
	}
	public void setInCIDFirstThenLast(final boolean isInCIDFirstThenLast) {
		inCIDFirstThenLast.setValue(isInCIDFirstThenLast);
	}

	public boolean isIncludedInCIDTagging() {
		return includedInCIDTagging.getValue();
	}
	public void setIncludedInCIDTagging(final boolean isIncludedInCIDTagging) {
		includedInCIDTagging.setValue(isIncludedInCIDTagging);
	}
}
