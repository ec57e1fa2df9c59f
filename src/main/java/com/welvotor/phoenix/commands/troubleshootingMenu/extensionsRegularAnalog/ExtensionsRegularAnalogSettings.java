/*
 * Plain bean for the analog extension troubleshooting dialog. It is filled by
 * ExtensionsRegularAnalogSettingsLoader and edited through ExtensionsRegularAnalogSettingsForm.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.extensionsRegularAnalog;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.common.model.Milliseconds;

public class ExtensionsRegularAnalogSettings {
	/**
	 * This holds a combo index into the country's minimum flash list, not a duration. The form
	 * binds it with ComboBoxIndexBinding, and the loader reads it with IndexAccessType.
	 */
	private int minLength;
	private int maxLength;
	private Milliseconds terminationTolerance;
	private AudioLevel audioLevel;
	/**
	 * The loader fetches this, but saveModel never writes it back. The form reads its flash
	 * strings to build the length choices.
	 */
	private TSCountryInformation countryInfo;
	
	
	public int getMinLength() {
		return minLength;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public Milliseconds getTerminationTolerance() {
		return terminationTolerance;
	}

	public void setTerminationTolerance(Milliseconds terminationTolerance) {
		this.terminationTolerance = terminationTolerance;
	}

	public AudioLevel getAudioLevel() {
		return audioLevel;
	}

	public void setAudioLevel(AudioLevel audioLevel) {
		this.audioLevel = audioLevel;
	}

	public TSCountryInformation getCountryInfo() {
		return countryInfo;
	}

	public void setCountryInfo(TSCountryInformation countryInfo) {
		this.countryInfo = countryInfo;
	}

}
