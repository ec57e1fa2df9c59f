/*
 * Represents one call action or target by its key and a numeric index, and records each key's
 * index in a static map shared by all instances. CallCascadeManager supplies the display text,
 * toString yields the key, and equality compares indexes only.
 */
package com.welvotor.phoenix.common.callcascade;

import com.welvotor.phoenix.model.DisplayValueProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * A call cascade item which can represent any call action or call target
 * on the platform
 * 
 */
public class CallCascadeItem implements DisplayValueProvider {

	/**
	 * A later item with the same key overwrites the earlier index; getIndex returns -1 for keys
	 * never constructed.
	 */
	private static final Map<String, Integer> keys2Indexes = new HashMap<String, Integer>();
	
	private boolean active = false;
	private int index= 0;
	private final String key;
	
	public CallCascadeItem(String key, int index) {
		this.key = key;
		this.index = index;
		keys2Indexes.put(key, index);
	}

	static int getIndex(String key) {
		if (keys2Indexes.containsKey(key)) {
			return keys2Indexes.get(key);
		}
		return -1;
	}
	
	@Override
	public String getDisplayValue() {
		CallCascadeManager callCascadeManager = CallCascadeManager.getInstance();
		return callCascadeManager.getDisplayValue(key);
	}
	
	@Override
	public boolean equals(Object obj) {
	    if (obj instanceof CallCascadeItem) {
	        // Items with different keys but the same index are equal.
	        return ((CallCascadeItem) obj).index == index;
	    }
	    return false;
	}
	
	public final String getkey() {
		return key;
	}
	
	public final boolean isActive() {
		return active;
	}
	
	public final void setActive(boolean active) {
		this.active = active;
	}
	
	@Override
	public String toString() {
		return key;
	}
	
}
