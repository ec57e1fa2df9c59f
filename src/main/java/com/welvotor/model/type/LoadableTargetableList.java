/*
 * Base for a setting that holds a list of Targetables, stored as their keys joined with commas.
 * Subclasses supply the candidates; parsing puts them into a map by key, then maps each stored key
 * in order, logging and skipping any it cannot find. The context used for lookups is kept in step
 * with the superclass through setContext, and the parsed list is unmodifiable.
 */
package com.welvotor.model.type;

import com.welvotor.model.Context;
import com.welvotor.model.Targetable;
import com.welvotor.model.WeakChangeSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class LoadableTargetableList<T extends Targetable> extends LoadableValue<List<T>> {

	private static Log logger = LogFactory.getLog(LoadableTargetableList.class);
	private Context context;

	public LoadableTargetableList(Context context, String path) {
		super(context, path);
		this.context = context;
	}
	
	public LoadableTargetableList(Context context, String path, WeakChangeSupport changeSupport, String propertyName) {
		super(context, path, changeSupport, propertyName);
		this.context = context;
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		this.context = context;
	}
	
	/**
	 * Gets possible values for the specific Targetable type.
	 */
	protected abstract List<T> getPossibleValuesList(Context context);
	
	/**
	 * Gets a map of possible values.
	 */
	private Map<String,T> getPossibleValuesMap(Context context) {
		List<T> targetables = getPossibleValuesList(context);
		// If two candidates share a key, the later one wins, unlike LoadableTargetable, where the
		// first match is used.
		Map<String, T> targetableMap = new HashMap<String, T>();
		for (T targetable : targetables) {
			targetableMap.put(getKeyFromObject(targetable), targetable);
		}
		return targetableMap;
	}

	@Override
	public String buildDbValue(List<T> modelValue) {
		if (modelValue == null || modelValue.isEmpty())
			return "";
		
		StringBuilder builder = new StringBuilder();
		for (T target : modelValue) {
			builder.append(getKeyFromObject(target));
			builder.append(",");
		}
		// The list is non-empty here, so this always drops the trailing comma: keys A and B give
		// "A,B".
		if (builder.length() > 0)
			builder.setLength(builder.length() - 1);
		return builder.toString();
	}

	/**
	 * Retrieves the key from the object.
	 */
	protected String getKeyFromObject(T obj) {
		return obj.getTargetKey();
	}

	@Override
	public List<T> parseModelValue(String dbValue) {
		List<T> list = new ArrayList<T>();
		Map<String, T> targetableMap = getPossibleValuesMap(context);
		// An empty string yields one empty key, which logs a warning unless a candidate has an
		// empty key; a null string throws. A key repeated in the string appears twice in the
		// result.
		for (String key : dbValue.split(",")) {
			if (targetableMap.containsKey(key)) {
				list.add(targetableMap.get(key));
			} else {
				logger.warn("Could not find targetable for key: " + key);
			}
		}
		return Collections.unmodifiableList(list);
	}

}
