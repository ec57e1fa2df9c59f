/*
 * Bean for the values the dialog edits: the three-way calling interval as a Milliseconds value,
 * the CPC detection time and flash length as ints, which the form binds through
 * ComboBoxIndexBinding, and country information.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.telephoneLinesDetectionAndTimers;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.common.model.Milliseconds;

public class TelephoneLinesDetectionAndTimersSettings {
	private Milliseconds threeWayInterval;
	private int cpcDetectionTime;
	private int flashLength;
	/**
	 * The loader fetches this but never saves or defaults it; the form reads its disconnect and
	 * flash lists to build choices.
	 */
	private TSCountryInformation countryInfo;

	public Milliseconds getThreeWayInterval() {
		return threeWayInterval;
	}
	public void setThreeWayInterval(Milliseconds threeWayInterval) {
		this.threeWayInterval = threeWayInterval;
	}
	public int getCpcDetectionTime() {
		return cpcDetectionTime;
	}
	public void setCpcDetectionTime(int cpcDetectionTime) {
		this.cpcDetectionTime = cpcDetectionTime;
	}
	public int getFlashLength() {
		return flashLength;
	}
	public void setFlashLength(int flashLength) {
		this.flashLength = flashLength;
	}
	public TSCountryInformation getCountryInfo() {
		return countryInfo;
	}
	public void setCountryInfo(TSCountryInformation countryInfo) {
		this.countryInfo = countryInfo;
	}
}
