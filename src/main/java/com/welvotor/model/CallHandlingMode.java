/*
 * Wraps one call-handling action in a value holder and delegates get, set and default to it.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableCallHandlingTarget;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

public class CallHandlingMode implements Defaultable {
	private final ValueHolder<CallHandlingTarget> action;
	
	/**
	 * The path is ignored here; the action starts as a target of type NOTHING with no target
	 * object.
	 */
	public CallHandlingMode(String path) {
		this.action = new StaticValue<CallHandlingTarget>(new CallHandlingTarget());
	}
	public CallHandlingMode(Context context, String path) {
		this.action = new LoadableCallHandlingTarget(context, path + "/action");
	}
	
	public CallHandlingTarget getAction() { return action.getValue(); }
	public void setAction(CallHandlingTarget action) { this.action.setValue(action); }
	
	public void applyDefaults() {
		action.defaultValue();
	}
}
