/*
 * Adds a separate mode-3 action and ring count, each in its own value holder, to call handling
 * over CallHandlingModeWithExts modes. Without a context these start as a NOTHING target and 5
 * rings; with a context they load from path + "/mode3Action" and path + "/mode3Rings".
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableCallHandlingTarget;
import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

public class CallHandlingWithMode3 extends CallHandling<CallHandlingModeWithExts> {
	private final ValueHolder<CallHandlingTarget> mode3Action;
	private final ValueHolder<Integer> mode3Rings;
	
	public CallHandlingWithMode3(String path) {
		// Mode entries are built as CallHandlingModeWithExts, which matches the type parameter.
		super(path, CallHandlingModeWithExts.class);
		this.mode3Action = new StaticValue<CallHandlingTarget>(new CallHandlingTarget());
		this.mode3Rings = new StaticValue<Integer>(5);
	}

	public CallHandlingWithMode3(Context context, String path) {
		super(context, path, CallHandlingModeWithExts.class);
		this.mode3Action = new LoadableCallHandlingTarget(context, path + "/mode3Action");
		this.mode3Rings = new LoadableInteger(context, path + "/mode3Rings", "rings_", "rings_immediately");
	}

	public CallHandlingTarget getMode3Action() { return mode3Action.getValue(); }
	public void setMode3Action(CallHandlingTarget mode3Action) { this.mode3Action.setValue(mode3Action); }
	public Integer getMode3Rings() { return mode3Rings.getValue(); }
	public void setMode3Rings(Integer mode3Rings) { this.mode3Rings.setValue(mode3Rings); }
	
	@Override
	public void applyDefaults() {
		// The modes in the list get their defaults before the mode-3 action and ring count do.
		super.applyDefaults();
		mode3Action.defaultValue();
		mode3Rings.defaultValue();
	}
}
