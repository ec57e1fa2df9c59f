/*
 * Holds the ordered CallCascadeAction list found under path + "/callHandling" and passes each
 * lifecycle call (defaults, forced load, forced set, context update) to every action in list
 * order. Only the Context constructor supplies a context; the path-only one leaves it null.
 */
package com.welvotor.model;

import com.welvotor.model.util.ModelHelper;

import java.util.List;

public class CallCascadeMode implements Defaultable {
	private final Context context;
	private final List<CallCascadeAction> callHandling;
	
	public CallCascadeMode(String path) {
		this.context = null;
		path = path + "/callHandling";
		callHandling = ModelHelper.createList(path, CallCascadeAction.class, path);
	}
	
	public CallCascadeMode(Context context, String path) {
		this.context = context;
		path = path + "/callHandling";
		callHandling = ModelHelper.createList(context, path, CallCascadeAction.class, path);
	}
	
	public List<CallCascadeAction> getCallHandling() { return callHandling; }
	
	protected final Context getContext() { return context; }
	
	/**
	 * Merges the update into this mode's own context, then hands that merged context, not the
	 * update, to each action; a non-null context is required.
	 */
	public void updateContext(Context update) {
		this.context.updateContext(update);
		for (CallCascadeAction cca : getCallHandling()) {
			cca.updateContext(context);
		}
	}
	
	public void forceSetValues() {
		for (CallCascadeAction cca : getCallHandling()) {
			cca.forceSetValues();
		}
	}
	
	public void applyDefaults() {
		for (CallCascadeAction cca : getCallHandling()) {
			cca.applyDefaults();
		}
	}
	
	public void forceLoadValues() {
		for (CallCascadeAction cca : getCallHandling()) {
			cca.forceLoadValues();
		}
	}
}
