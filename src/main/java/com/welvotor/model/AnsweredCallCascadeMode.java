/*
 * Adds a playName setting to CallCascadeMode. The id constructor keeps the setting in memory,
 * while the context constructor binds it as an enum to prefix + "/playName". Each lifecycle
 * override first calls the superclass and then applies the same step to playName.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

public class AnsweredCallCascadeMode extends CallCascadeMode {

	private final ValueHolder<CallCascadeAnsweredAction> playName;
	
	public AnsweredCallCascadeMode(String id) {
		super(id);
		this.playName = new StaticValue<CallCascadeAnsweredAction>();
	}

	public AnsweredCallCascadeMode(Context context, String prefix) {
		super(context, prefix);
		this.playName = new LoadableEnum<CallCascadeAnsweredAction>(context,prefix+"/playName",CallCascadeAnsweredAction.class,true);
	}
	
	public CallCascadeAnsweredAction getPlayName() {
		return playName.getValue();
	}
	
	public void setPlayName(CallCascadeAnsweredAction action) {
		playName.setValue(action);
	}
	
	@Override
	public void updateContext(Context update) {
		super.updateContext(update);
		// Runs after super.updateContext, so playName picks up whatever context the superclass
		// holds once the update is done.
		playName.setContext(getContext());
	}

	@Override
	public void forceSetValues() {
		super.forceSetValues();
		playName.forceSetValue();
	}

	@Override
	public void applyDefaults() {
		super.applyDefaults();
		playName.defaultValue();
	}
	
	
}
