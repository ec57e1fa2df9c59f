package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.data.DataAccessType;

/**
 * One part of a value that the unit stores joined with others in a single entry: the model field
 * that the part belongs to, and the type that translates it.
 */
public class CompositeDataAccessType<T> {

	private final String field;
	private final DataAccessType<T> type;

	/**
	 * Both values are final and set only here, so an instance always names the same field and
	 * type.
	 */
	public CompositeDataAccessType(String field, DataAccessType<T> type) {
		this.field = field;
		this.type = type;
	}

	public String getField() {
		return field;
	}

	public DataAccessType<T> getType() {
		return type;
	}
}
