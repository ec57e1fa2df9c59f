/*
 * Converts a comma-separated list of enum constant names to and from a raw List of constants of
 * the enum class given at construction.
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.data.DataAccessType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EnumListDataAccessType extends DataAccessType<List> {

	private static Log logger = LogFactory.getLog(EnumListDataAccessType.class);

	private static final String SPLIT_STR = ",";
	private Class enumClass;

	public EnumListDataAccessType(Class enumClass) {
		this.enumClass = enumClass;
	}

	@Override
	public List translateValueForModel(String path, String dbValue) {
		List list = new ArrayList();
		// Null input gives an empty list, and empty pieces between commas are skipped.
		if (dbValue == null) {
			return list;
		}
		for (String s : dbValue.split(SPLIT_STR)) {
			if (s.length() != 0) {
				try {
					Object obj = Enum.valueOf(enumClass, s);
					list.add(obj);
				}
				catch (Exception e) {
					// A name with no matching constant is logged and left out, so "A,X,B" with X
					// unknown yields A and B.
					logger.error("Failed to add enum value " + s, e);
				}
			}
		}

		return list;
	}

	@Override
	public String translateValueForDB(String path, List list) {

		// A null list is written as an empty string.
		if (list == null){
			return "";
		}
		
		StringBuilder builder = new StringBuilder();
		for (Object obj : list){
			builder.append(obj.toString()).append(SPLIT_STR);
		}
		// Removes the trailing separator; an empty list gives an empty string.
		if (builder.length() > 0){
			builder.setLength(builder.length() - 1);
		}
		return builder.toString();
	}

}
