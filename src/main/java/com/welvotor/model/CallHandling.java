/*
 * Keeps the list of call-handling modes found under path + "/mode", built as instances of the
 * given mode class, and applies defaults to each one in turn.
 */
package com.welvotor.model;

import com.welvotor.model.util.ModelHelper;

import java.util.List;

public class CallHandling<T extends CallHandlingMode> implements Defaultable {
	
	private final List<T> mode;

	public CallHandling(String path) {
		this(path, CallHandlingMode.class);
	}
	
	/**
	 * The cast is unchecked, so modeClazz must match T; otherwise reading an element as T fails
	 * with a ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public CallHandling(String path, Class<? extends CallHandlingMode> modeClazz) {
		this.mode = (List<T>)ModelHelper.createList(path + "/mode", modeClazz, path + "/mode");
	}

	public CallHandling(Context context, String path) {
		this(context, path, CallHandlingMode.class);
	}
	
	@SuppressWarnings("unchecked")
	public CallHandling(Context context, String path, Class<? extends CallHandlingMode> modeClazz) {
		this.mode = (List<T>)ModelHelper.createList(context, path + "/mode", modeClazz, path + "/mode");
	}

	public List<T> getMode() { return mode; }
	
	public void applyDefaults() {
		for (CallHandlingMode m : mode) {
			m.applyDefaults();
		}
	}
}
