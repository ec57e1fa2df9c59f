/*
 * Supplies the identifiers of a ring group being deactivated to the shared call handling logic;
 * ring group 4 gives "RG_POS4" and "QUEUE-RG_POS4". A check is required for any value other than
 * "1".
 */
package com.welvotor.data.sideEffects;

import java.text.MessageFormat;
import java.util.Map;

public class RingGroupDisabled extends CallHandlingSideEffect {

	private static final String RG_IDENT = "RG_POS{0}";
	private static final String QUEUE_RG_IDENT = "QUEUE-RG_POS{0}";
	
	public String getDependantPath() {
		return "/db/ringGroup/active";
	}
	
	public String[] getSearchValues(Map<String, Integer> context) {
		Integer rgId = context.get("/db/ringGroup");
		return new String[]{ MessageFormat.format(RG_IDENT, rgId), MessageFormat.format(QUEUE_RG_IDENT, rgId) };
	}
	
	public boolean isCheckRequired(String value) {
		return !"1".equals(value);
	}
	
}
