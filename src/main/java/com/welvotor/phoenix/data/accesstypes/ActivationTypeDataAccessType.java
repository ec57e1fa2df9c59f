/*
 * Converts ActivationType values to and from database text using the type's toString and valueOf.
 * The constructor is private, so the one shared instance is reached through getInstance().
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.lext.ActivationType;

public class ActivationTypeDataAccessType extends DataAccessType<ActivationType> {

	private static final ActivationTypeDataAccessType INSTANCE = new ActivationTypeDataAccessType();

	private ActivationTypeDataAccessType() {
	}

	@Override
	public String translateValueForDB(String path, ActivationType value) {
		// A null value throws NullPointerException here.
		return value.toString();
	}

	@Override
	public ActivationType translateValueForModel(String path, String dbValue) {
		return ActivationType.valueOf(dbValue);
	}

	public static ActivationTypeDataAccessType getInstance() {
		return INSTANCE;
	}

}
