/*
 * Converts between database strings and the constants of an enum class chosen at runtime, with raw
 * types so one class serves any enum. When translateStrings is set, each direction first passes
 * the text through a static method of that enum class, translateForModel or translateForDB, which
 * takes a String and is looked up by reflection. When no constant matches, reading returns
 * defaultValue, which is null unless a constructor sets it.
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.data.DataAccessType;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EnumDataAccessType<E> extends DataAccessType {

	private static Log logger = LogFactory.getLog(EnumDataAccessType.class);

	private Class enumClass;
	private Object defaultValue = null;
	private boolean translateStrings = false;

	/**
	 * The other constructors chain here and then set defaultValue, translateStrings or both.
	 */
	public EnumDataAccessType(Class enumClass) {
		this.enumClass = enumClass;
	}

	public EnumDataAccessType(Class enumClass, Object defaultValue) {
		this(enumClass);
		this.defaultValue = defaultValue;
	}

	public EnumDataAccessType(Class enumClass, boolean translateStrings) {
		this(enumClass);
		this.translateStrings = translateStrings;
	}

	public EnumDataAccessType(Class enumClass, Object defaultValue, boolean translateStrings) {
		this(enumClass, defaultValue);
		this.translateStrings = translateStrings;
	}

	@Override
	public Object translateValueForModel(String path, String dbValue) {

		// A failed reflective lookup or call is only logged, and the untranslated value goes on to
		// valueOf.
		if (translateStrings) {
			try {
				Method m = enumClass.getMethod("translateForModel", String.class);
				dbValue = (String) m.invoke(null, dbValue);
			}
			catch (Exception e) {
				logger.error("Failed to call translateForModel for class: " + enumClass.getName() + " with value: " + dbValue, e);
			}
		}

		try {
			// Matching is by exact constant name, so "red" against a constant RED fails and
			// returns defaultValue.
			return Enum.valueOf(enumClass, dbValue);
		}
		catch (Exception e) {
			logger.error("Could not convert " + dbValue + " to enum " + enumClass.getName() + " defaulting to " + defaultValue, e);
			return defaultValue;
		}
	}

	@Override
	public String translateValueForDB(String path, Object value) {
		
		// Null is written as an empty string, which still goes through translateForDB when that is
		// enabled.
		if (value == null) {
			value = "";
		}
		
		String dbVal = value.toString();
		
		if (translateStrings){
			try {
				Method m = enumClass.getMethod("translateForDB", String.class);
				dbVal = (String) m.invoke(null, dbVal);
			}
			catch (Exception e) {
				logger.error("Failed to call translateForDB for class: " + enumClass.getName() + " with value: " + dbVal);
			}
		}
		
		return dbVal;
	}

}
