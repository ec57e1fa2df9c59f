/*
 * Names the two extension kinds. Each kind is linked to the PhoneType values whose
 * getExtensionType returns it, and each has a default phone type.
 */
package com.welvotor.model;

import java.util.ArrayList;
import java.util.List;

public enum ExtensionType {
	REGULAREXT,
	IPEXT;

	public boolean hasPhoneType(PhoneType pt){
		// A null phone type belongs to no kind.
		if (pt==null){
			return false;
		}
		return (pt.getExtensionType()==this);
	}
	
	public PhoneType getDefaultSelection(){
		switch(this){
		case REGULAREXT:
			return PhoneType.PHONE_TYPE_REGULAR;
		case IPEXT:
			return PhoneType.PHONE_TYPE_IPOTHER;
		default:
			return null;
		}
	}
	
	/**
	 * Scans every PhoneType value, so the result keeps PhoneType's declaration order, and a kind
	 * that no type points to gives an empty array.
	 */
	public PhoneType[] getPhoneTypes(){
		List<PhoneType> types=new ArrayList<>();
		for (PhoneType phoneType:PhoneType.values()){
			if (phoneType.getExtensionType()==this)
				types.add(phoneType);
		}
		return types.toArray(new PhoneType[types.size()]);
	}
	
}
