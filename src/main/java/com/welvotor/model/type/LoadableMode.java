/*
 * Binds one mode setting stored by its target key; LoadableTargetable does the writing and lookup,
 * and this class only supplies the mode info entries from the context's database as candidates.
 */
package com.welvotor.model.type;

import com.welvotor.model.Context;
import com.welvotor.model.ModeInfo;
import com.welvotor.model.WeakChangeSupport;

import java.util.List;

public class LoadableMode extends LoadableTargetable<ModeInfo> {

	public LoadableMode(Context context, String path) {
		super(context, path);
	}
	
	public LoadableMode(Context context, String path, String nullValue) {
		super(context, path, nullValue);
	}
	

	public LoadableMode(Context context, String path, WeakChangeSupport changeSupport, String propertyName, String nullValue) {
		super(context, path, changeSupport, propertyName, nullValue);
	}

	public LoadableMode(Context context, String path, WeakChangeSupport changeSupport, String propertyName) {
		super(context, path, changeSupport, propertyName);
	}

	@Override
	protected List<ModeInfo> getPossibleValuesList(Context context) {
		// Read on every parse, so the context must already hold a database with mode data.
		return context.getDb().getMode().getInfo();
	}

}
