package com.welvotor.phoenix.common.callcascade;

import com.welvotor.phoenix.data.DataAccessType;

/**
 * Allows automatic Binding of {@link CallCascadeItem} back and forth between the
 * data layer and the display layer
 *
 */
public class CallCascadeDataAccessType extends DataAccessType<CallCascadeItem> {

	private static final CallCascadeDataAccessType INSTANCE = new CallCascadeDataAccessType();
			
	private CallCascadeDataAccessType() {
		
	}
	
	public static CallCascadeDataAccessType getInstance() {
		return INSTANCE;
	}
	
	@Override
	public String translateValueForDB(String path, CallCascadeItem value) {
		// Stored as the item key; a null value throws NullPointerException.
		return value.toString();
	}

	@Override
	public CallCascadeItem translateValueForModel(String path, String value) {
		// Looks up the item by its stored key through the manager.
		return CallCascadeManager.getInstance().findItemForKey(value);
	}

}
