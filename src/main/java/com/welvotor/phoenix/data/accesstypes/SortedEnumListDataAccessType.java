/*
 * Reads enum lists as EnumListDataAccessType does, then sorts them in the constants' declaration
 * order; writing is inherited unchanged.
 */
package com.welvotor.phoenix.data.accesstypes;

import java.util.Collections;
import java.util.List;

public class SortedEnumListDataAccessType extends EnumListDataAccessType {

	public SortedEnumListDataAccessType(Class enumClass) {
		super(enumClass);
	}

	@Override
	public List translateValueForModel(String path, String dbValue) {
		List list = super.translateValueForModel(path, dbValue);
		Collections.sort(list);
		return list;
	}

}
