/*
 * Blind-transfer choices that Spring can resolve as messages.
 */
package com.welvotor.model;

import org.springframework.context.MessageSourceResolvable;

public enum SystemTransferBlindTransferAction implements MessageSourceResolvable {
	CALL_SCREENING,
	BLIND_TRANSFER;

	/**
	 * For BLIND_TRANSFER the codes are BLIND_TRANSFER_ACTION, then BLIND_TRANSFER; if neither
	 * resolves, the bare name shows.
	 */
	public String[] getCodes() {
		return new String[] {toString() + "_ACTION", toString()};
	}
	public Object[] getArguments() { return null; }
	public String getDefaultMessage() { return toString(); }
}
