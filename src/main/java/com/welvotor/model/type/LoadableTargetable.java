/*
 * Base for a setting that holds one Targetable and stores it as its key. Subclasses supply the
 * candidate list, and parsing searches it for the first candidate whose key equals the stored
 * string. nullValue marks "no value" both ways, and the context used for lookups is kept in step
 * with the superclass through setContext.
 */
package com.welvotor.model.type;

import com.welvotor.model.Context;
import com.welvotor.model.Targetable;
import com.welvotor.model.WeakChangeSupport;

import java.util.List;

public abstract class LoadableTargetable<T extends Targetable> extends LoadableValue<T> {

	/**
	 * Defaults to ""; if it were null, parsing any non-null string would throw.
	 */
	private final String nullValue;
	private Context context;

	public LoadableTargetable(Context context, String path) {
		this(context, path, "");
	}

	public LoadableTargetable(Context context, String path, String nullValue) {
		super(context, path);
		this.nullValue = nullValue;
		this.context = context;
	}

	public LoadableTargetable(Context context, String path, WeakChangeSupport changeSupport, String propertyName) {
		this(context, path, changeSupport, propertyName, "");
	}

	public LoadableTargetable(Context context, String path, WeakChangeSupport changeSupport, String propertyName, String nullValue) {
		super(context, path, changeSupport, propertyName);
		this.nullValue = nullValue;
		this.context = context;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		this.context = context;
	}
	
	/**
	 * Gets possible values for the specific Targetable type.
	 */
	protected abstract List<T> getPossibleValuesList(Context context);

	@Override
	public String buildDbValue(T modelValue) {
		if (modelValue == null)
			return nullValue;
		return getKeyFromObject(modelValue);
	}

	/**
	 * Get the key from the object.
	 */
	protected String getKeyFromObject(T obj) {
		// Overriding this changes both the key written and the key matched when parsing, which
		// keeps the two directions consistent.
		return obj.getTargetKey();
	}

	@Override
	public T parseModelValue(String dbValue) {
		if (dbValue == null || nullValue.equals(dbValue))
			return null;
		// The candidates are fetched on every parse; a key with no match reads as null, the same
		// as an unset value.
		List<T> targetables = getPossibleValuesList(context);

		for (T obj : targetables) {
			String key = getKeyFromObject(obj);
			if (dbValue.equals(key)) {
				return obj;
			}
		}
		return null;
	}

}
