/*
 * Wraps a single call-handling target and forwards context, load, save and default requests to it.
 * The holder is either a StaticValue around a fresh CallHandlingTarget or a holder bound to a
 * stored path.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableCallHandlingTarget;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

public class PressZeroAction {
	private final ValueHolder<CallHandlingTarget> action;

	public PressZeroAction() {
		action = new StaticValue<CallHandlingTarget>(new CallHandlingTarget());
	}

	public PressZeroAction(Context context, String prefix) {
		// The prefix gets /action appended, so the prefix /db/x reads from /db/x/action.
		action = new LoadableCallHandlingTarget(context, prefix + "/action");
	}

    /**
     * Get the value of the action.
     * 
     * @return CallHandlingTarget
     */
    public CallHandlingTarget getAction() {
    	return (action.getValue());
    }

    /**
     * Set the value of the action.
     * 
     * @param CallHandlingTarget
     */
    public void setAction(CallHandlingTarget ext) {
    	action.setValue(ext);
    }
    
    public void updateContext(Context context) {
    	action.setContext(context);
    }
    
    public void forceLoadValues() {
    	// The returned value is discarded; the call is made only for whatever getValue does inside
    	// the holder.
    	action.getValue();
    }
    
    public void forceSetValues() {
    	action.forceSetValue();
    }
    public void applyDefaults() {
    	action.defaultValue();
    }

	
}
