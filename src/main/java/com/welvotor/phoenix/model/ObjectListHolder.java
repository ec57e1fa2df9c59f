package com.welvotor.phoenix.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Form object for screens that edit a list of model objects: the list itself ("list") plus named
 * values that belong to the screen as a whole ("valueMap[name]").
 */
public class ObjectListHolder<T> {

	/**
	 * Both start empty rather than null, so add, getSize and clear work on a fresh holder.
	 */
	private List<T> list = new ArrayList<T>();
	private Map<String, Object> valueMap = new HashMap<String, Object>();

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public void add(T object) {
		list.add(object);
	}

	public int getSize() {
		return list.size();
	}

	public Map<String, Object> getValueMap() {
		return valueMap;
	}

	public void setValueMap(Map<String, Object> valueMap) {
		this.valueMap = valueMap;
	}

	/**
	 * Returns null both for a missing key and for a key stored with a null value.
	 */
	public Object getValueFromMap(String key) {
		return valueMap.get(key);
	}

	public void addValueToMap(String key, Object value) {
		valueMap.put(key, value);
	}

	/** Empties the list and the named values. */
	public void clear() {
		list.clear();
		valueMap.clear();
	}
}
