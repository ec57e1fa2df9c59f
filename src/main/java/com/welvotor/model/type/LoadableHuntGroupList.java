/*
 * Binds a list of hunt groups stored as comma-separated target keys; LoadableTargetableList does
 * the joining and lookup, and this class supplies the candidates from the context's database.
 */
package com.welvotor.model.type;

import com.welvotor.model.Context;
import com.welvotor.model.HuntGroup;
import com.welvotor.model.WeakChangeSupport;

import java.util.List;

public class LoadableHuntGroupList extends LoadableTargetableList<HuntGroup> {

	public LoadableHuntGroupList(Context context, String path) {
		super(context, path);
	}

	public LoadableHuntGroupList(Context context, String path, WeakChangeSupport changeSupport, String propertyName) {
		super(context, path, changeSupport, propertyName);
	}

	@Override
	protected List<HuntGroup> getPossibleValuesList(Context context) {
		return context.getDb().getHuntGroups().getHuntGroup();
	}

}
