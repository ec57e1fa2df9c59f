/*
 * Holds one cascade step: a call-handling target and a ring count. These are either static values
 * or holders at key/action and key/rings in a context, and the bulk methods act on both fields
 * together.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableCallHandlingTarget;
import com.welvotor.model.type.LoadableInteger;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

public class CallCascadeAction implements Defaultable
{
	private final Context context;

	private final ValueHolder<CallHandlingTarget> action;
	private final ValueHolder<Integer> rings;

	// Detached instance backed by static values; the key is not used
	public CallCascadeAction(String key)
	{
		context = null;
		// The detached action starts as a fresh CallHandlingTarget, so getAction has an object to
		// return before any set, while rings starts unset.
		action  = new StaticValue<>(new CallHandlingTarget());
		rings   = new StaticValue<>();
	}

	public CallCascadeAction(final Context context, String key)
	{
		this.context = context;
		action       = new LoadableCallHandlingTarget(context, key + "/action");
		rings        = new LoadableInteger(context, key + "/rings");
	}

	public CallHandlingTarget getAction()
	{
		return action.getValue();
	}

	public void setAction(CallHandlingTarget action)
	{
		this.action.setValue(action);
	}

	public Integer getRings()
	{
		return rings.getValue();
	}

	public void setRings(Integer rings)
	{
		this.rings.setValue(rings);
	}

	public void updateContext(Context update)
	{
		// Both holders are re-pointed at the merged context after the update, so later reads and
		// writes go through the updated context.
		context.updateContext(update);
		action.setContext(context);
		rings.setContext(context);
	}

	public void forceSetValues()
	{
		action.forceSetValue();
		rings.forceSetValue();
	}

	@Override
	public void applyDefaults()
	{
		action.defaultValue();
		rings.defaultValue();

	}

	public void forceLoadValues()
	{
		// The results are discarded; getValue is called only for the effect a read has on each
		// holder, so it happens now rather than on first access.
		action.getValue();
		rings.getValue();
	}

}
