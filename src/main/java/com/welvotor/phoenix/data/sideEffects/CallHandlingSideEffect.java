/*
 * Base for side effects that, once a watched setting removes a target, reset every call-handling
 * field in the configuration that still refers to it. onChange asks the subclass's
 * isCheckRequired, then runs the fixed reset action table. Every action takes its search values
 * from the subclass's getSearchValues through the parent reference, so one method defines what to
 * look for everywhere. List-based fields are compacted, with the stale slot set to hang up or to
 * nothing.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.DataAccessType;

import java.util.Map;

public abstract class CallHandlingSideEffect<T> extends SideEffect<T>
{
	/**
	 * Lets the inner action classes reach the side effect's getSearchValues, since their own
	 * method of that name would otherwise hide it.
	 */
	private CallHandlingSideEffect<T> parent = this;
	private static final String HANG_UP_VALUE = "HUP";
	private static final String NOTHING_VALUE = "NOTHING";
	/**
	 * Built per instance because the inner action classes need an enclosing side effect. Node plus
	 * leaf forms the searched field, so /db/PSTN/box/dist/callHandling with mode3Action searches
	 * .../callHandling/mode3Action and compacts over the callHandling index.
	 */
	private ResetAction[] resetActions = new ResetAction[]
		{
			// Local extensions, auto attendants, mailboxes and PSTN lines
			new DynamicCallHandlingResetAction("/db/localExt/box/busy/mode/callHandling", "action", HANG_UP_VALUE),
			new DynamicCallHandlingResetAction("/db/localExt/box/noAnswer/mode/callHandling", "action", HANG_UP_VALUE),
			new DynamicCallHandlingResetAction("/db/localExt/box/answered/mode/callHandling", "action", HANG_UP_VALUE),
			new DynamicCallHandlingResetAction("/db/localExt/box/dnd/mode/callHandling", "action", HANG_UP_VALUE),
			new DynamicResetValueAction("/db/autoAttendant/dtmf/action", NOTHING_VALUE),
			new DynamicResetValueAction("/db/autoAttendant/fax/action", NOTHING_VALUE),
			new DynamicResetValueAction("/db/autoAttendant/timeout/action", HANG_UP_VALUE),
			new DynamicCallHandlingResetAction("/db/generalVM/box/pressZero", "action", NOTHING_VALUE),
			new DynamicCallHandlingResetAction("/db/PSTN/box/dist/callHandling/mode", "action", NOTHING_VALUE),
			new DynamicCallHandlingResetAction("/db/PSTN/box/dist/callHandling", "mode3Action", NOTHING_VALUE),
			new DynamicCallHandlingResetAction("/db/localVM/box/pressZero", "action", NOTHING_VALUE),
		
			// Remote Extensions
			new DynamicCallHandlingResetAction("/db/remoteExt/box/busy/mode/callHandling", "action", HANG_UP_VALUE),
			new DynamicCallHandlingResetAction("/db/remoteExt/box/noAnswer/mode/callHandling", "action", HANG_UP_VALUE),
			new DynamicCallHandlingResetAction("/db/remoteExt/box/answered/mode/callHandling", "action", HANG_UP_VALUE),
			new DynamicCallHandlingResetAction("/db/remoteVM/box/pressZero", "action", NOTHING_VALUE),

			// Ring Groups
			new DynamicCallHandlingResetAction("/db/ringGroup/busy/mode/callHandling", "action", HANG_UP_VALUE),
			new DynamicCallHandlingResetAction("/db/ringGroup/noAnswer/mode/callHandling", "action", HANG_UP_VALUE),
			new DynamicCallHandlingResetAction("/db/ringGroup/answered/mode/callHandling", "action", HANG_UP_VALUE),

			// VoIP
			new DynamicCallHandlingResetAction("/db/VoIP/number/box/callHandling/mode", "action", NOTHING_VALUE),
			new DynamicCallHandlingResetAction("/db/VoIP/number/box/callHandling", "mode3Action", NOTHING_VALUE),

			// Voicemail distribution lists
			new DynamicCallHandlingResetAction("/db/voiceMailDistributionList/entry/mode/callHandling", "action", HANG_UP_VALUE),
		};

	public CallHandlingSideEffect(DataAccessType<T> dataAccessType)
	{
		super(dataAccessType);
	}

	/**
	 * Subclasses can override this to supply a different set of actions.
	 */
	public ResetAction[] getResetActions()
	{
		return resetActions;
	}

	public void onChange(Map<String,Integer> context, T value)
	{
		// When no check is needed, no entries are searched or changed.
		if(isCheckRequired(value))
		{
			processResetActions(context, getResetActions());
		}
	}

	/**
	 * Returns true if the values need to be checked
	 */
	public abstract boolean isCheckRequired(T value);

	/**
	 * Returns the values to search for in an action field
	 */
	public abstract String[] getSearchValues(Map<String, Integer> context);

	/**
	 * Carries no fixed search values; they come from the owning side effect on each call.
	 */
	protected class DynamicCallHandlingResetAction extends CallHandlingResetAction
	{
		public DynamicCallHandlingResetAction(String callHandlingNode, String actionLeaf, String resetValue)
		{			
			super(callHandlingNode, actionLeaf, resetValue);
		}

		public String[] getSearchValues(Map<String, Integer> context)
		{			
			return parent.getSearchValues(context);
		}
	}

	protected class DynamicResetValueAction extends ResetValueAction
	{
		public DynamicResetValueAction(String searchPath, String resetValue)
		{
			// Uses the same path for both path arguments.
			super(searchPath, searchPath, resetValue);
		}

		public String[] getSearchValues(Map<String, Integer> context)
		{
			return parent.getSearchValues(context);
		}
	}
}
