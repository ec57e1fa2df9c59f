/*
 * Bean with one enum property, ringsBeforeHangup, bound by name in the form and loader; it starts
 * as null.
 */
package com.welvotor.phoenix.commands.optionsMenu.callBack;

public class CallBackSettings {
	private Rings ringsBeforeHangup;

	public Rings getRingsBeforeHangup() {
		return ringsBeforeHangup;
	}

	public void setRingsBeforeHangup(Rings ringsBeforeHangup) {
		this.ringsBeforeHangup = ringsBeforeHangup;
	}
	
	
	
}
