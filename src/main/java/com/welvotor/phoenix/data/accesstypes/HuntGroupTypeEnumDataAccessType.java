/*
 * Converts HuntGroupType values, storing CO as an empty string and every other type by its name.
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.common.model.HuntGroupType;
import com.welvotor.phoenix.data.DataAccessType;

public final class HuntGroupTypeEnumDataAccessType extends DataAccessType<HuntGroupType> {

	@Override
	public HuntGroupType translateValueForModel(String path, String dbValue) {

		if (null == dbValue) {
			return null;
		}

		try {

			// An empty string is treated as CO
			if ("".equals(dbValue) || dbValue.startsWith("CO")) {
				return HuntGroupType.CO;
			}

			// Unknown names are logged and read as null.
			return HuntGroupType.valueOf(dbValue);
		} catch (Exception e) {
			logger.error("Could not parse hunt group type", e);
			return null;
		}
	}

	@Override
	public String translateValueForDB(String path, HuntGroupType value) {
		// A null value is written the same way as CO, so it reads back as CO.
		if (value == null || value == HuntGroupType.CO) {
			return "";
		} else {
			return value.toString();
		}
	}

}
