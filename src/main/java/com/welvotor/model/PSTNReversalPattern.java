/*
 * Reversal patterns selectable for incoming and outgoing PSTN trunk calls.
 */
package com.welvotor.model;

public enum PSTNReversalPattern {

	IGNORE,
	SEIZURE_AND_RELEASE,
	SEIZURE_AND_ANSWER, 
	ANSWER_AND_RELEASE;
}
