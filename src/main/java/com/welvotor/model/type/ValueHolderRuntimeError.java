/*
 * Unchecked error that the value holders throw when data access fails or a path cannot be
 * defaulted.
 */
package com.welvotor.model.type;

import com.welvotor.data.TSDataAccessException;

/**
 * Runtime error for value holder usage
 *
 */
public class ValueHolderRuntimeError extends RuntimeException {

	/**
	 * Wraps the data-access failure as its cause.
	 */
	public ValueHolderRuntimeError(String message, TSDataAccessException cause) {
		super(message,cause);
	}
	
	public ValueHolderRuntimeError(String message) {
		super(message);
	}

}
