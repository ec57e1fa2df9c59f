/*
 * Singleton rule check that matches only when the field holds a terminating CallAction and the
 * rule value is Boolean true; any other type on either side yields false.
 */
package com.welvotor.phoenix.application;

import com.welvotor.phoenix.common.model.CallAction;

public final class TerminatingActionComparator implements RuleComparator {

	public boolean accept(Object value, Object fieldValue) {
		if(!(fieldValue instanceof CallAction))
			return false;
		
		if(!(value instanceof Boolean))
			return false;
		
		CallAction action = (CallAction)fieldValue;
		Boolean boolValue = (Boolean)value;
		
		return action.isTerminating() && boolValue;
	}
	
	private TerminatingActionComparator() {
		
	}
	
	private static final RuleComparator INSTANCE = new TerminatingActionComparator();
	
	public static final RuleComparator getInstance() {
		return INSTANCE;
	}
	
}
