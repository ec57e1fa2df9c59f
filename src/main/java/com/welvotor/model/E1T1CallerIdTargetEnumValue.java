/*
 * Fixed caller-ID target whose key is its constant name and which is always active.
 */
package com.welvotor.model;

public enum E1T1CallerIdTargetEnumValue implements Targetable {
	PRICallerID_DEFAULT;

	public String getTargetKey() {
		return toString();
	}

	public boolean isTargetActive() {
		return true;
	}
}
