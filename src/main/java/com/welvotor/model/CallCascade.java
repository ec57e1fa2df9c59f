/*
 * Groups the cascade modes found under a parent key's /mode subtree and applies bulk operations to
 * each mode in list order. An instance is either detached or bound to a context, and the mode
 * class can be a CallCascadeMode subtype. The four bulk methods each loop over every mode.
 */
package com.welvotor.model;

import com.welvotor.model.util.ModelHelper;

import java.util.List;

public class CallCascade<T extends CallCascadeMode> implements Defaultable
{
	private final Context context;

	private final List<T> mode;

	public CallCascade(final String parentKey)
	{
		// Defaults the mode class to plain CallCascadeMode.
		this(parentKey, CallCascadeMode.class);
	}

	public CallCascade(final String parentKey, final Class<? extends CallCascadeMode> modeClazz)
	{
		context              = null;
		final String modeKey = parentKey + "/mode";
		// The list key and the trailing argument are the same parentKey + "/mode" string.
		mode                 = ModelHelper.createList(modeKey, modeClazz, parentKey + "/mode");
	}

	public CallCascade(final Context context, final String parentKey)
	{
		this(context, parentKey, CallCascadeMode.class);
	}

	public CallCascade(final Context context, final String parentKey, final Class<? extends CallCascadeMode> modeClazz)
	{
		this.context = context;
		final String modeKey = parentKey + "/mode";
		mode = ModelHelper.createList(context, modeKey, modeClazz, parentKey + "/mode");
	}

	public List<T> getMode()
	{
		return mode;
	}

	public void updateContext(Context update)
	{
		// The update is merged into this cascade's own context first, and that merged context, not
		// the update, is then passed to each mode. This needs the context-bound form, because the
		// detached form has a null context.
		context.updateContext(update);
		for(CallCascadeMode mode : getMode())
			mode.updateContext(context);
	}

	public void forceSetValues()
	{
		for(CallCascadeMode mode : getMode())
			mode.forceSetValues();
	}

	@Override
	public void applyDefaults()
	{
		for(CallCascadeMode mode : getMode())
			mode.applyDefaults();
	}

	public void forceLoadValues()
	{
		for(CallCascadeMode mode : getMode())
			mode.forceLoadValues();
	}


}
