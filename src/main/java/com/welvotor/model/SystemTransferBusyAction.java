/*
 * Busy-line transfer choices, resolvable as Spring messages.
 */
package com.welvotor.model;

import org.springframework.context.MessageSourceResolvable;

public enum SystemTransferBusyAction implements MessageSourceResolvable {
	RING_BACK,
	BUSY;

	/**
	 * RING_BACK looks up RING_BACK_ACTION first, then RING_BACK, falling back to the constant's
	 * name.
	 */
	public String[] getCodes() {
		return new String[] {toString() + "_ACTION", toString()};
	}

	public Object[] getArguments() { return null; }

	public String getDefaultMessage() { return toString(); }
}
