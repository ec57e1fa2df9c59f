/*
 * Reacts when a ring group's active flag becomes false, supplying both its plain and queue
 * identifiers to the inherited check. Ring group 5 gives "RG_POS5" and "QUEUE-RG_POS5". The check
 * is required only on disabling.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.DataAccessType;

import java.text.MessageFormat;
import java.util.Map;

public class RingGroupDisabled extends CallHandlingSideEffect<Boolean> {

	private static final String RG_IDENT = "RG_POS{0}";
	private static final String QUEUE_RG_IDENT = "QUEUE-RG_POS{0}";

	public RingGroupDisabled() {
		super(DataAccessType.BOOLEAN);
	}

	@Override
	public String getDependantPath() {
		return "/db/ringGroup/active";
	}

	@Override
	public String[] getSearchValues(Map<String, Integer> context) {
		Integer rgId = context.get("/db/ringGroup");
		return new String[] { MessageFormat.format(RG_IDENT, rgId), MessageFormat.format(QUEUE_RG_IDENT, rgId) };
	}

	@Override
	public boolean isCheckRequired(Boolean value) {
		return !value;
	}

}
