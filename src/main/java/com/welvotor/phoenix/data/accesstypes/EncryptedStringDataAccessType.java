package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.comm.api.TSUtils;
import com.welvotor.phoenix.data.DataAccessType;

/**
 * Data access type that will produce an encrypted version of the passed in string. This is usually used with SIP passwords
 */
public class EncryptedStringDataAccessType extends DataAccessType<String> {

	private static final DataAccessType<String> INSTANCE = new EncryptedStringDataAccessType();

	private EncryptedStringDataAccessType() {

	}

	public static final DataAccessType<String> getInstance() {
		return INSTANCE;
	}

	@Override
	public String translateValueForDB(String path, String value) {

		// Empty and null both store as "", so no encrypted form of an empty password is written.
		if (null == value || value.length() == 0)
			return "";

		return TSUtils.encryptPassword(value, true);
	}

	@Override
	public String translateValueForModel(String path, String dbValue) {

		// An empty database value reads as "" without decrypting.
		if (null == dbValue || dbValue.length() == 0)
			return "";

		return TSUtils.decryptPassword(dbValue, true);
	}

}
