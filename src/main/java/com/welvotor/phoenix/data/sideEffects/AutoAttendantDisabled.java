/*
 * When /db/autoAttendant/active becomes false, resets every call-handling action whose value names
 * this auto attendant.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.DataAccessType;

import java.text.MessageFormat;
import java.util.Map;

public class AutoAttendantDisabled extends CallHandlingSideEffect<Boolean>
{
	private static final String AA_ACTION_FORMAT = "AA_POS{0}";

	public AutoAttendantDisabled()
	{
		super(DataAccessType.BOOLEAN);
	}

	public String getDependantPath()
	{
		return "/db/autoAttendant/active";
	}

	public String[] getSearchValues(Map<String, Integer> context)
	{
		Integer aaId = context.get("/db/autoAttendant");
		// An auto attendant at index 3 in the context gives the search value AA_POS3.
		return new String[] {MessageFormat.format(AA_ACTION_FORMAT, aaId)};
	}

	public boolean isCheckRequired(Boolean value)
	{		
		// Checks run only when the attendant is switched off.
		return value ? false : true;
	}
}
