/*
 * Models the call bridge settings: an enabled flag, the hg80EnforceRules flag, the hunt groups
 * allowed access, a label and a password. An instance is either detached, holding static in-memory
 * values with no context, or bound to a context, loading each value from a key under
 * /db/callBridge. Accessors delegate to the holders in both forms, so callers use the same calls
 * on either kind.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableBoolean;
import com.welvotor.model.type.LoadableHuntGroupList;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.StaticValue;
import com.welvotor.model.type.ValueHolder;

import java.util.List;

public class CallBridge
{
	private final Context context;

	private final ValueHolder<Boolean> enabled;
	private final ValueHolder<Boolean> hg80EnforceRules;
	/**
	 * Holds the hunt group list as a whole; a context-bound instance reads it through
	 * LoadableHuntGroupList at /db/callBridge/huntGroupAccess.
	 */
	private final ValueHolder<List<HuntGroup>> huntGroupAccess;
	private final ValueHolder<String> label;
	private final ValueHolder<String> password;

	// Detached instance backed by static values, with no context
	public CallBridge()
	{
		context              = null;
		// Only enabled gets an initial value (false); the other static values start with none.
		enabled              = new StaticValue<>(false);
		hg80EnforceRules     = new StaticValue<>();
		huntGroupAccess      = new StaticValue<>();
		label                = new StaticValue<>();
		password             = new StaticValue<>();
	}

	public CallBridge(final Context context)
	{
		this.context         = context;
		enabled              = new LoadableBoolean(context, "/db/callBridge/enabled"); 
		hg80EnforceRules     = new LoadableBoolean(context, "/db/callBridge/hg80EnforceRules");
		huntGroupAccess      = new LoadableHuntGroupList(context, "/db/callBridge/huntGroupAccess");
		label                = new LoadableString(context, "/db/callBridge/label");
		password             = new LoadableString(context, "/db/callBridge/password"); 
	}

	/**
	 * A detached instance has no context and reports -1; otherwise the id is read from the
	 * /db/callBridge context on each call.
	 */
	public int getId()
	{
		if(context == null)
			return -1;
		return context.getContext("/db/callBridge");
	}

	public Boolean getEnabled()
	{
		return enabled.getValue();
	}

	public void setEnabled(Boolean enabled)
	{
		this.enabled.setValue(enabled);
	}

	public Boolean getHg80EnforceRules()
	{
		return hg80EnforceRules.getValue();
	}

	public void setHg80EnforceRules(Boolean hg80EnforceRules)
	{
		this.hg80EnforceRules.setValue(hg80EnforceRules);
	}

	public List<HuntGroup> getHuntGroupAccess()
	{
		return huntGroupAccess.getValue();
	}

	public void setHuntGroupAccess(List<HuntGroup> huntGroupAccess)
	{
		this.huntGroupAccess.setValue(huntGroupAccess);
	}

	public String getLabel()
	{
		return label.getValue();
	}

	public void setLabel(String label)
	{
		this.label.setValue(label);
	}

	public String getPassword()
	{
		return password.getValue();
	}

	public void setPassword(String password)
	{
		this.password.setValue(password);
	}

}
