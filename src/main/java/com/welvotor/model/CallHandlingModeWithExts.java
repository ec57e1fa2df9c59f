/*
 * Extends a call-handling mode with a list of extension and ring pairs and a ring count, each
 * behind its own value holder.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableExtRings;
import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import java.util.ArrayList;
import java.util.List;

public class CallHandlingModeWithExts extends CallHandlingMode {
	private final ValueHolder<List<CallHandlingLocalExtRing>> extRing;
	private final ValueHolder<Integer> rings;
	
	public CallHandlingModeWithExts(String path) {
		super(path);
		// Without a context, the list starts empty and the ring count starts at 5.
		this.extRing = new StaticValue<List<CallHandlingLocalExtRing>>(new ArrayList<CallHandlingLocalExtRing>());
		this.rings = new StaticValue<Integer>(5);
	}

	public CallHandlingModeWithExts(Context context, String path) {
		super(context, path);
		// The list loads from path + "/extRing", beside the "/action" path that the superclass
		// uses.
		this.extRing = new LoadableExtRings(context, path + "/extRing");
		this.rings = new LoadableInteger(context, path + "/rings", "rings_", "rings_immediately");
	}

	public List<CallHandlingLocalExtRing> getExtRing() { return extRing.getValue(); }
	public void setExtRing(List<CallHandlingLocalExtRing> extRing) { this.extRing.setValue(extRing); }
	public Integer getRings() { return rings.getValue(); }
	public void setRings(Integer rings) { this.rings.setValue(rings); }
	
	@Override
	public void applyDefaults() {
		// Defaults go to the inherited action first, then to the extension list and the ring
		// count.
		super.applyDefaults();
		extRing.defaultValue();
		rings.defaultValue();
	}
}
