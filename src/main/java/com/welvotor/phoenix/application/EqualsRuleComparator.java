/*
 * One shared instance, reached through getInstance, decides rule matches. Two nulls give true, a
 * null field value gives false, and otherwise fieldValue.equals(value) decides, so a null value
 * against a non-null field gives false.
 */
package com.welvotor.phoenix.application;

/**
 * Performs null-safe equality check via .equals().
 */
public final class EqualsRuleComparator implements RuleComparator {

	@Override
	public boolean accept(Object value, Object fieldValue) {
		if (null == value && null == fieldValue) {
			return true;
		} else if (null == fieldValue) {
			return false;
		} else {
			return fieldValue.equals(value);
		}
	}

	private EqualsRuleComparator() {
	}
	
	private static final RuleComparator INSTANCE = new EqualsRuleComparator();
	
	public static final RuleComparator getInstance() {
		return INSTANCE;
	}
}
