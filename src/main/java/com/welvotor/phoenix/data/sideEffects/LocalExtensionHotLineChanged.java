/*
 * Registers a string side effect on the local extension hot line action path. Its handler is
 * empty, so a change there has no further effect.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.DataAccessType;

import java.util.Map;

public class LocalExtensionHotLineChanged extends SideEffect<String> {
 
	public LocalExtensionHotLineChanged() {
		super(DataAccessType.STRING);
	}

	@Override
	public String getDependantPath() {
		return "/db/localExt/box/hotLineAction";
	}

	@Override
	public void onChange(Map<String, Integer> context, String value) {
	}
	

}
