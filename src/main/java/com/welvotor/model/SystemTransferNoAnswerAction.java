/*
 * No-answer transfer choices, resolvable as Spring messages.
 */
package com.welvotor.model;

import org.springframework.context.MessageSourceResolvable;

public enum SystemTransferNoAnswerAction implements MessageSourceResolvable {
	RING_BACK,
	NOANSWER;

	/**
	 * NOANSWER tries NOANSWER_ACTION, then NOANSWER; getDefaultMessage supplies the bare name if
	 * neither resolves.
	 */
	public String[] getCodes() {
		return new String[] {toString() + "_ACTION", toString()};
	}

	public Object[] getArguments() {
		return null;
	}

	public String getDefaultMessage() {
		return toString();
	}
}
