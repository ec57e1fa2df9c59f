/*
 * A LoadableString that encrypts the value on its way to storage and decrypts it on the way back,
 * both through TSUtils. Null or empty input maps to "" in both directions and never reaches
 * TSUtils.
 */
package com.welvotor.model;

import com.welvotor.comm.api.TSUtils;
import com.welvotor.model.type.LoadableString;

public class EncryptedString extends LoadableString {
	public EncryptedString(Context context, String path) {
			super(context, path);
	}

	public EncryptedString(Context context, String path,
			WeakChangeSupport changeSupport, String propertyName) {
		super(context, path, changeSupport, propertyName);
	}

	@Override
	public String buildDbValue(java.lang.String modelValue) {
		
		// An empty password is stored as "", not encrypted, so parseModelValue reads it back as
		// "".
		if (null ==  modelValue || modelValue.length() == 0) {
			return "";
		}
		return TSUtils.encryptPassword(modelValue, true);
	}

	@Override
	public String parseModelValue(java.lang.String dbValue) {
		
		if (null == dbValue || dbValue.length() == 0) {
			return "";
		}
		
		return TSUtils.decryptPassword(dbValue, true);
	}

}
