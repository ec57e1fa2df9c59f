/*
 * Common contract for holders that read, write, default, reload and rebind a typed value.
 */
package com.welvotor.model.type;

import com.welvotor.model.Context;

public interface ValueHolder<T> {

	public T getValue();
	
	public void setValue(T newValue);
	
	public void defaultValue();
	
	public void reloadValue();

	public void forceSetValue();

	public void setContext(Context context);
	
}
