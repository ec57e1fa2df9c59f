/*
 * Tests whether a field value satisfies a rule's value; each implementation decides what counts as
 * a match.
 */
package com.welvotor.phoenix.application;

public interface RuleComparator {
	
	public boolean accept(Object value, Object fieldValue);
}
