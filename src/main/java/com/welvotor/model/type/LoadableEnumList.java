/*
 * Stores a list of enum constants as comma-separated text, converting each element as LoadableEnum
 * does, including optional reflective translateForModel and translateForDB calls. Elements that
 * name no constant are logged and dropped rather than defaulted, and parsing returns an
 * unmodifiable list.
 */
package com.welvotor.model.type;

import com.welvotor.model.Context;
import com.welvotor.model.WeakChangeSupport;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoadableEnumList<T extends Enum> extends LoadableValue<List<T>> {

	private static Log logger = LogFactory.getLog(LoadableEnumList.class);
	@SuppressWarnings("unchecked")
	private Class enumClass;
	private boolean translateStrings = false;

	@SuppressWarnings("unchecked")
	public LoadableEnumList(Context context, String path,
			WeakChangeSupport changeSupport, String propertyName, Class<T> clazz) {
		super(context, path, changeSupport, propertyName);
		enumClass = clazz;
	}

	@SuppressWarnings("unchecked")
	public LoadableEnumList(Context context, String path,
			WeakChangeSupport changeSupport, String propertyName,
			Class<T> clazz, boolean translateStrings) {
		this(context, path, changeSupport, propertyName, clazz);
		this.translateStrings = translateStrings;
	}

	public LoadableEnumList(Context context, String path, Class<T> enumClass) {
		super(context, path);
		this.enumClass = enumClass;
	}

	public LoadableEnumList(Context context, String path, Class<T> clazz,
			boolean translateStrings) {
		this(context, path, clazz);
		this.translateStrings = translateStrings;
	}

	
	@Override
	public void setContext(Context context) {
		super.setContext(context);
	}
	
	@Override
	public String buildDbValue(List<T> modelValue) {
		// Null and empty lists both give empty text; [A, B] gives "A,B" once the trailing comma is
		// cut.
		if (modelValue == null || modelValue.isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();

		for (T target : modelValue) {
			builder.append(buildEnumValue(target));
			builder.append(",");
		}
		if (builder.length() > 0)
			builder.setLength(builder.length() - 1);
		return builder.toString();
	}

	@Override
	public List<T> parseModelValue(String dbValue) {
		List<T> list = new ArrayList<T>();
		// Empty text splits into one empty element, which fails to parse and leaves an empty list;
		// split also drops trailing empties, so "A," reads as [A].
		String[] keyStrs = dbValue.split(",");
		for (String keyStr : keyStrs) {
			T value = parseEnumValue(keyStr);
			if (value != null) {
				list.add(value);
			} else {
				logger.warn("Could not find enum value for key: " + keyStr);
			}
		}

		// Callers that try to change the result get UnsupportedOperationException.
		return Collections.unmodifiableList(list);
	}

	/**
	 * Returns null, with no logging of its own, for text that names no constant; a failed
	 * translation leaves the text as is.
	 */
	@SuppressWarnings("unchecked")
	public T parseEnumValue(String dbValue) {
		if (translateStrings) {
			try {
				Method method = enumClass.getMethod("translateForModel",
						String.class);
				dbValue = (String) method.invoke(null, new Object[] { dbValue });
			} catch (Exception e) {
				logger.error("Failed to call translateForModel for class: "
						+ enumClass.getName() + " with value: " + dbValue, e);
			}
		}
		try {
			return (T) Enum.valueOf(enumClass, dbValue);
		} catch (Exception e) {
			return null;
		}
	}

	public String buildEnumValue(T modelValue) {
		String dbVal;
		// A null element is written as empty text, so [A, null] is stored as "A," and reads back
		// as [A].
		if (modelValue == null) {
			dbVal = "";
		} else {
			dbVal = modelValue.toString();
		}

		if (translateStrings) {
			try {
				@SuppressWarnings("unchecked")
				Method method = enumClass.getMethod("translateForDB",
						String.class);
				dbVal = (String) method.invoke(null, new Object[] { dbVal });
			} catch (Exception e) {
				logger.error("Failed to call translateForDB for class: "
						+ enumClass.getName() + " with value: " + dbVal);
			}
		}

		return dbVal;
	}

}
