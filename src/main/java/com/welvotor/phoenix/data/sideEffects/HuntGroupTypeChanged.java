/*
 * Resets hunt group overflow settings when a hunt group's type is cleared. The single reset action
 * searches with the enum name that HuntGroupEnum gives for the hunt group index in the context.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.data.DataAccessType;

import java.util.Map;

public class HuntGroupTypeChanged extends SideEffect<String> {

	private ResetValueAction[] resetActions = new ResetValueAction[] { 
			new ResetValueAction("/db/huntGroups/huntGroup/overflow/value",
					"/db/huntGroups/huntGroup/overflow/value",
					"OVERFLOW_DISABLED") {

				@Override
				public String[] getSearchValues(Map<String, Integer> context) {

					// The context must hold the hunt group index. A missing key makes intValue
					// throw a NullPointerException.
					Integer hgId = context
							.get("/db/huntGroups/huntGroup");
					return new String[] { HuntGroupEnum.valueOf(hgId.intValue()).toString() };
				}
			}

	};

	public HuntGroupTypeChanged() {
		super(DataAccessType.STRING);
	}

	public String getDependantPath() {
		return "/db/huntGroups/huntGroup/type";
	}

	public void onChange(Map<String, Integer> context, String value) {

		// Any non-empty type leaves the overflow setting untouched.
		if (value == null || value.length()==0) {

			processResetActions(context, resetActions);

		}

	}

}
