/*
 * The list counterpart of LoadableClassOfService: it extends LoadableTargetableList over
 * ClassOfServiceEntry and draws its candidates from the same database source.
 */
package com.welvotor.model.type;

import com.welvotor.model.ClassOfServiceEntry;
import com.welvotor.model.Context;
import com.welvotor.model.WeakChangeSupport;

import java.util.List;

public class LoadableClassOfServiceList extends
		LoadableTargetableList<ClassOfServiceEntry> {

	
	public LoadableClassOfServiceList(Context context, String path) {
		super(context, path);
	}
	
	public LoadableClassOfServiceList(Context context, String path, WeakChangeSupport changeSupport, String propertyName) {
		super(context, path, changeSupport, propertyName);
	}
	


	/**
	 * Reads the same entry list as LoadableClassOfService, so both types offer the same
	 * candidates.
	 */
	@Override
	protected List<ClassOfServiceEntry> getPossibleValuesList(Context context) {
		return context.getDb().getClassOfService().getEntries();
	}

}
