/*
 * Holds a value purely in memory. It optionally fires a change event through the change support
 * under the given property name on each setValue. It has no storage, context or default, so those
 * operations do nothing.
 */
package com.welvotor.model.type;

import com.welvotor.model.Context;
import com.welvotor.model.WeakChangeSupport;

/**
 * Static value wrapper holding its value in memory.
 * 
 */
public class StaticValue<T> implements ValueHolder<T>{
	
	private final WeakChangeSupport changeSupport;
	private final String propertyName;
	private T value;
	
	public StaticValue() {
		// Without change support, setValue fires no events.
		this(null,null,null);
	}
	
	public StaticValue(T value) {
		this(null,null,value);
	}
	
	public StaticValue(WeakChangeSupport changeSupport, String propertyName) {
		this(changeSupport,propertyName,null);
	}
	
	public StaticValue(WeakChangeSupport changeSupport, String propertyName, T value) {
		this.changeSupport=changeSupport;
		this.propertyName=propertyName;
		this.value=value;
	}

	@Override
	public T getValue() {
		return value;
	}

	@Override
	public void setValue(T value) {
		T oldValue=this.value;
		this.value=value;
		// The event is forwarded even when the new value equals the old one; whether it is dropped
		// is up to the change support.
		forwardPropertyChangeEvent(oldValue, value);
	}

	@Override
	public void defaultValue() {
		//no default for static values
	}
	
	@Override
	public void setContext(Context context) {
		//no context to apply to static values
	}
	
	@Override
	public void forceSetValue() {
		
	}
	
	@Override
	public void reloadValue() {
		
	}

	private void forwardPropertyChangeEvent(Object oldObj, Object newObj) {
		if(changeSupport!=null){
			changeSupport.firePropertyChange(propertyName, oldObj, newObj);
		}
	}

}
