/*
 * Binds a string side effect to the local extension phoneType path. Its onChange body is empty, so
 * changes at that path trigger nothing.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.DataAccessType;

import java.util.Map;

public class LocalExtensionTypeChanged extends SideEffect<String> {
	
	public LocalExtensionTypeChanged() {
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
