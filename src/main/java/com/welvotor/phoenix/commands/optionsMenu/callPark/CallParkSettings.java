/*
 * Bean with one boolean property, disabledCallParkedPrompt, which starts as false until the loader
 * fills it.
 */
package com.welvotor.phoenix.commands.optionsMenu.callPark;

public class CallParkSettings {
	private boolean disabledCallParkedPrompt;

	public boolean isDisabledCallParkedPrompt() {
		return disabledCallParkedPrompt;
	}

	public void setDisabledCallParkedPrompt(boolean disabledCallParkedPrompt) {
		this.disabledCallParkedPrompt = disabledCallParkedPrompt;
	}	
}
