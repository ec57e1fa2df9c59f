/*
 * Splits extensions into analog and IP kinds and relates each kind to the phone types that name it
 * as their extension type.
 */
package com.welvotor.phoenix.lext;

import java.util.ArrayList;
import java.util.List;

public enum ExtensionType {
	
	REGULAREXT,		/* "analog" extension */
	IPEXT;

	public boolean hasPhoneType(PhoneTypeEnum phoneType) {
		return (phoneType.getExtensionType() == this); 
	}
	
	public PhoneTypeEnum getDefaultSelection() {
		// Gives the fallback phone type for each kind. The default branch returns null, which
		// neither current constant reaches.
		switch (this) {
		case IPEXT:
			return PhoneTypeEnum.PHONE_TYPE_IPOTHER;
		case REGULAREXT:
			return PhoneTypeEnum.PHONE_TYPE_REGULAR;
		default:
			return null;
		}
	}

	/**
	 * @return the phone types that belong to this extension type
	 */
	public PhoneTypeEnum[] getPhoneTypes() {
		
		List<PhoneTypeEnum> types = new ArrayList<PhoneTypeEnum>();		
		// Scans every PhoneTypeEnum constant in declaration order and keeps those that match this
		// kind, so the result is empty when none match.
		for (PhoneTypeEnum type: PhoneTypeEnum.values()) {
			if (type.getExtensionType() == this) {
				types.add(type);
			}
		}	
		return types.toArray(new PhoneTypeEnum[types.size()]);
	}
}
