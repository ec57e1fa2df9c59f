/*
 * When a hunt group's type is set to null or empty, overflow values that match this group are
 * reset to OVERFLOW_DISABLED.
 */
package com.welvotor.data.sideEffects;

import com.welvotor.data.impl.DataEntry;

import java.util.Map;

public class HuntGroupTypeChanged extends SideEffect {

	private ResetValueAction[] resetActions = new ResetValueAction[] {
		new ResetValueAction("/db/huntGroups/huntGroup/overflow/value", "/db/huntGroups/huntGroup/overflow/value", "OVERFLOW_DISABLED") {
			
			@Override
			public String[] getSearchValues(Map<String, Integer> aContext) {
				// Reads the group's display name in the current context. The name Sales gives the
				// search value HG_Sales, and a read failure gives no search values, so nothing can
				// match.
				DataEntry nameEntry = new DataEntry("/db/huntGroups/huntGroup/displayName");
				nameEntry.setContext(aContext);
				try {
					HuntGroupTypeChanged.this.getDataManager().get(nameEntry);
					return new String[] {"HG_" + nameEntry.getValue()};
				} catch (Exception e) {
					return new String[0];
				}
			}
			
		},
	};

	@Override
	public String getDependantPath() {
		return "/db/huntGroups/huntGroup/type";
	}
	
	@Override
	public void onChange(Map<String, Integer> aContext, String aValue) {
		if (aValue == null || aValue.length() == 0) {
			processResetActions(aContext, resetActions);
		}
	}

}
