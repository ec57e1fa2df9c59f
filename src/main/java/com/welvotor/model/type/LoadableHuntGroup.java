/*
 * Binds one hunt group setting stored by its target key; LoadableTargetable does the writing and
 * lookup, and this class supplies only the candidates from the context's database.
 */
package com.welvotor.model.type;

import com.welvotor.model.Context;
import com.welvotor.model.HuntGroup;
import com.welvotor.model.WeakChangeSupport;

import java.util.List;

public class LoadableHuntGroup extends LoadableTargetable<HuntGroup> {

	/**
	 * nullValue is the string stored when no hunt group is set; the shorter constructors use "".
	 */
	public LoadableHuntGroup(Context context, String path, String nullValue) {
		super(context, path, nullValue);
	}

	public LoadableHuntGroup(Context context, String path) {
		super(context, path);
	}

	public LoadableHuntGroup(Context context, String path, WeakChangeSupport changeSupport, String propertyName, String nullValue) {
		super(context, path, changeSupport, propertyName, nullValue);
	}

	public LoadableHuntGroup(Context context, String path, WeakChangeSupport changeSupport, String propertyName) {
		super(context, path, changeSupport, propertyName);
	}

	@Override
	protected List<HuntGroup> getPossibleValuesList(Context context) {
		// Called on every parse, so the context must hold a database with a hunt group collection.
		return context.getDb().getHuntGroups().getHuntGroup();
	}

}
