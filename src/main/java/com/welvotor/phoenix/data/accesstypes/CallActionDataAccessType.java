/*
 * Writes CallAction values as their toString text and parses them back through CallActionFactory.
 */
package com.welvotor.phoenix.data.accesstypes;

import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.CallActionFactory;
import com.welvotor.phoenix.data.DataAccessType;

public class CallActionDataAccessType extends DataAccessType<CallAction> {

	@Override
	public String translateValueForDB(String path, CallAction value) {
		// A null action is stored as the literal NOTHING, not as an empty string.
		if (null == value) {
			return "NOTHING";
		}
		
		return value.toString();
	}

	@Override
	public CallAction translateValueForModel(String path, String dbValue) {
		return CallActionFactory.parse(dbValue);
	}

}
