/*
 * Listens for string changes to the local extension phoneType path and takes no action when one
 * occurs, since onChange is empty.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.DataAccessType;

import java.util.Map;

public class LocalExtensionPhoneTypeChanged extends SideEffect<String> {
	
	public LocalExtensionPhoneTypeChanged() {
		super(DataAccessType.STRING);
	}

	@Override
	public String getDependantPath() {
		return "/db/localExt/box/phoneType";
	}

	@Override
	public void onChange(Map<String, Integer> context, String value) {
	}
	

}
