package com.welvotor.data.sideEffects;

import java.text.MessageFormat;
import java.util.Map;

/**
 * If the AA is disabled, then it should not be called any more.
 *
 */
public class AutoAttendantDisabled extends CallHandlingSideEffect
{
	private static final String AA_ACTION_FORMAT = "AA_POS{0}";


	public String getDependantPath()
	{
		return "/db/autoAttendant/active";
	}

	/**
	 * The search value is the action string for this auto attendant; for example id 2 gives
	 * AA_POS2.
	 */
	public String[] getSearchValues(Map<String, Integer> context)
	{
		Integer aaId = context.get("/db/autoAttendant");
		return new String[] {MessageFormat.format(AA_ACTION_FORMAT, aaId)};
	}

	public boolean isCheckRequired(String value)
	{
		// Anything other than "1" counts as disabled, including an empty or null value.
		return !"1".equals(value);
	}
}
