/*
 * Four choices held by a line's incoming and outgoing reversal pattern properties.
 */
package com.welvotor.phoenix.phonelines;

public enum LineReversalPattern {
	IGNORE, SEIZURE_AND_RELEASE, SEIZURE_AND_ANSWER, ANSWER_AND_RELEASE
}
