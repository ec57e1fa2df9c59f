/*
 * Maps the AR_PROMPT constant name to its database spelling and back; any other value, including
 * null, passes through unchanged.
 */
package com.welvotor.model;

public enum CallCascadeAnsweredAction {
	CONNECT, AR_PROMPT, CALLERNAME;

	/**
	 * Static fields are set after the enum constants are created, so AR_PROMPT is non-null here.
	 */
	private static final String AR_PROMPT_MODEL_VALUE = AR_PROMPT.toString();
	private static final String AR_PROMPT_DB_VALUE = "A/RPROMPT";
	
	public static String translateForDB(String value) {
		if (AR_PROMPT_MODEL_VALUE.equals(value)) {
			return AR_PROMPT_DB_VALUE;
		}
		return value;
	}
	
	public static String translateForModel(String value) {
		if (AR_PROMPT_DB_VALUE.equals(value)) {
			return AR_PROMPT_MODEL_VALUE;
		}
		return value;
	}
}
