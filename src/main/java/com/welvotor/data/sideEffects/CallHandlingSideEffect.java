/*
 * Base for side effects that reset every call-handling action in a fixed table which points at an
 * affected target, once a watched value changes to one that needs a check. Each subclass supplies
 * isCheckRequired and getSearchValues. Every action in the table routes its search values back to
 * that one getSearchValues, so a single subclass method decides what all of them look for.
 * Matching busy, no-answer, answered, dnd and timeout actions become HUP, while press-zero, mode,
 * dtmf and fax actions become NOTHING.
 */
package com.welvotor.data.sideEffects;

import java.util.Map;

/**
 * All the call handling related side effects.
 *
 */
public abstract class CallHandlingSideEffect extends SideEffect
{
	/**
	 * Gives the inner action classes the outer object to call. Without it, their getSearchValues
	 * overrides would call themselves.
	 */
	private CallHandlingSideEffect parent = this;

	private static final String HANG_UP_VALUE = "HUP";
	private static final String NOTHING_VALUE = "NOTHING";

	private ResetAction[] resetActions = new ResetAction[] {
		new DynamicCallHandlingResetAction(
			"/db/localExt/box/busy/mode/callHandling",
			"action",
			HANG_UP_VALUE),
		new DynamicCallHandlingResetAction(
			"/db/localExt/box/noAnswer/mode/callHandling",
			"action",
			HANG_UP_VALUE),
		new DynamicCallHandlingResetAction(
			"/db/localExt/box/answered/mode/callHandling",
			"action",
			HANG_UP_VALUE),
		new DynamicCallHandlingResetAction(
			"/db/localExt/box/dnd/mode/callHandling",
			"action",
			HANG_UP_VALUE),
		new DynamicResetValueAction(
			"/db/autoAttendant/dtmf/action",
			NOTHING_VALUE),
		new DynamicResetValueAction(
			"/db/autoAttendant/fax/action",
			NOTHING_VALUE),
		new DynamicResetValueAction(
			"/db/autoAttendant/timeout/action",
			HANG_UP_VALUE),
		new DynamicCallHandlingResetAction(
			"/db/generalVM/box/pressZero",
			"action",
			NOTHING_VALUE),
		new DynamicCallHandlingResetAction(
			"/db/PSTN/box/dist/callHandling/mode",
			"action",
			NOTHING_VALUE),
		new DynamicCallHandlingResetAction(
			"/db/PSTN/box/dist/callHandling",
			"mode3Action",
			NOTHING_VALUE),
		new DynamicCallHandlingResetAction(
			"/db/localVM/box/pressZero",
			"action",
			NOTHING_VALUE),
		new DynamicCallHandlingResetAction(
			"/db/remoteExt/box/busy/mode/callHandling",
			"action",
			HANG_UP_VALUE),
		new DynamicCallHandlingResetAction(
			"/db/remoteExt/box/noAnswer/mode/callHandling",
			"action",
			HANG_UP_VALUE),
		new DynamicCallHandlingResetAction(
			"/db/remoteExt/box/answered/mode/callHandling",
			"action",
			HANG_UP_VALUE),
		new DynamicCallHandlingResetAction(
			"/db/remoteVM/box/pressZero",
			"action",
			NOTHING_VALUE),
		new DynamicCallHandlingResetAction(
			"/db/ringGroup/busy/mode/callHandling",
			"action",
			HANG_UP_VALUE),
		new DynamicCallHandlingResetAction(
			"/db/ringGroup/noAnswer/mode/callHandling",
			"action",
			HANG_UP_VALUE),
		new DynamicCallHandlingResetAction(
			"/db/ringGroup/answered/mode/callHandling",
			"action",
			HANG_UP_VALUE),
		new DynamicCallHandlingResetAction(
			"/db/VoIP/number/box/callHandling/mode",
			"action",
			NOTHING_VALUE),
		new DynamicCallHandlingResetAction(
			"/db/VoIP/number/box/callHandling",
			"mode3Action",
			NOTHING_VALUE),
		new DynamicCallHandlingResetAction(
			"/db/voiceMailDistributionList/entry/mode/callHandling",
			"action",
			HANG_UP_VALUE)
	};

	public ResetAction[] getResetActions()
	{
		return resetActions;
	}

	public void onChange(Map<String, Integer> context, String value)
	{
		// Nothing is reset unless the subclass reports that the new value requires it.
		if (isCheckRequired(value))
			processResetActions(context, getResetActions());
	}

	public abstract boolean isCheckRequired(String value);

	public abstract String[] getSearchValues(Map<String, Integer> context);

	/**
	 * Customize the way to get search values.
	 */
	protected class DynamicCallHandlingResetAction extends CallHandlingResetAction
	{
		/**
		 * On a match, CallHandlingResetAction closes the gap in the list. For example, with
		 * actions at indices 0, 1 and 2 and a match at 1, the action at 2 moves to 1 and the
		 * matched entry moves to index 2 with the reset value.
		 */
		public DynamicCallHandlingResetAction(String callHandlingNode, String actionLeaf, String resetValue)
		{
			super(callHandlingNode, actionLeaf, resetValue);
		}

		public String[] getSearchValues(Map<String, Integer> context)
		{
			return parent.getSearchValues(context);
		}
	}

	/**
	 * Customize the way to get search values.
	 */
	protected class DynamicResetValueAction extends ResetValueAction
	{
		public DynamicResetValueAction(String searchPath, String resetValue)
		{
			// Uses one path both for finding matching values and for writing the reset value.
			super(searchPath, searchPath, resetValue);
		}

		public String[] getSearchValues(Map<String, Integer> context)
		{
			return parent.getSearchValues(context);
		}
	}
}
