/*
 * Singleton rule check like the action one, except that the field value is a String parsed into a
 * CallAction by CallActionFactory.
 */
package com.welvotor.phoenix.application;

import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.CallActionFactory;

public class TerminatingResourceComparator implements RuleComparator {

	private static final TerminatingResourceComparator INSTANCE = new TerminatingResourceComparator();
		
	public static TerminatingResourceComparator getInstance() {
		return INSTANCE;
	}
	
	public boolean accept(Object value, Object fieldValue) {
		// Only the rule value is type-checked; fieldValue is cast to String without a check, and
		// the result is true only for Boolean true with a terminating parsed action.
		if(!(value instanceof Boolean))
			return false;
		
		CallAction action = CallActionFactory.parse((String)fieldValue);
		Boolean boolValue = (Boolean)value;
		
		return action.isTerminating() && boolValue;
	}	
	
	private TerminatingResourceComparator() {}
}
