/*
 * Groups the prompted-callback settings with the number of rings before hangup, which loads as a
 * CallbackRings constant from a fixed path.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.ValueHolder;

public class Callback {
	private final PromptedCallback prompted;
	private final ValueHolder<CallbackRings> ringsBeforeHangup;

	/**
	 * A Context is required; unlike the call-handling classes, this class has no constructor
	 * without one.
	 */
	public Callback(Context context) {
		this.prompted = new PromptedCallback(context);
		this.ringsBeforeHangup = new LoadableEnum<CallbackRings>(context, "/db/callback/ringsBeforeHangup", CallbackRings.class);
	}
	
	public PromptedCallback getPrompted() { return prompted; }
	public CallbackRings getRingsBeforeHangup() { return ringsBeforeHangup.getValue(); }
	public void setRingsBeforeHangup(CallbackRings ringsBeforeHangup) { this.ringsBeforeHangup.setValue(ringsBeforeHangup); }
}
