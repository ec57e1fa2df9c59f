package com.welvotor.phoenix.common.model;

public enum AnsweredAction {
	CONNECT,
	AR_PROMPT,
	CALLERNAME;
	
	/**
	 * Model value is the enum name "AR_PROMPT"; the database uses "A/RPROMPT".
	 */
	private static final String AR_PROMPT_MODEL_VALUE = AR_PROMPT.toString();
	private static final String AR_PROMPT_DB_VALUE = "A/RPROMPT";
	
	/**
	 * Translates the A/R prompt model value to its database value.
	 * @param value -- the model value (to be translated)
	 * @return Database representation of the value.
	 */
	public static String translateForDB(String value) {
		// Any value other than the A/R prompt, including null, passes through unchanged.
		if (AR_PROMPT_MODEL_VALUE.equals(value)) return AR_PROMPT_DB_VALUE;
		
		return value;
	}
	
	/**
	 * Translates the A/R prompt database value to its model value.
	 * @param value -- the database value (to be translated)
	 * @return Model representation of the value.
	 */
	public static String translateForModel(String value) {
		if (AR_PROMPT_DB_VALUE.equals(value)) return AR_PROMPT_MODEL_VALUE;
		
		return value;
	}
}
