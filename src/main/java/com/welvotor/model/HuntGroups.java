/*
 * Holds the list of hunt groups, built once from /db/huntGroups/huntGroup entries through
 * ModelHelper, and a loadable flag for the overflow tone.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.ValueHolder;
import com.welvotor.model.util.ModelHelper;

import java.util.List;

public class HuntGroups {
	private final List<HuntGroup> huntGroup;
	private final ValueHolder<Boolean> overflowToneEnabled;
	
	public HuntGroups(Context context) {
		huntGroup = ModelHelper.createList(context, "/db/huntGroups/huntGroup", HuntGroup.class);
		overflowToneEnabled = new LoadableBoolean(context, "/db/huntGroups/overflowToneEnabled");
	}

	public List<HuntGroup> getHuntGroup() {
		// Returns the same list on every call. Because the setter ignores its argument, changes
		// must be made to this list itself.
		return huntGroup;
	}
	public void setHuntGroup(List<HuntGroup> huntGroup) {
		// Ignored; the list is fixed at construction
	}

	public Boolean getOverflowToneEnabled() {
		return overflowToneEnabled.getValue();
	}

	public void setOverflowToneEnabled(Boolean overflowToneEnabled) {
		this.overflowToneEnabled.setValue(overflowToneEnabled);
	}
}
