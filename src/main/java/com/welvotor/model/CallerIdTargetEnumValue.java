/*
 * Two caller-ID choices used as targets, each keyed by its constant name and always active.
 */
package com.welvotor.model;

public enum CallerIdTargetEnumValue implements Targetable {
	VoIPCallerID_DEFAULT,
	VoIPCallerID_Anonymous;

	@Override
	public String getTargetKey() {
		return this.toString();
	}

	@Override
	public boolean isTargetActive() {
		return true;
	}

}
