/*
 * Models one analog telephone line, identified by its box and position, with connection state,
 * phone number and calibration settings filled in by a loader. Its identifiers build a message key
 * that also serves as its text form and its sort key. The localized text behind that key labels
 * the line in the UI. Equality and hashing use only box and position.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.telephoneLinesAudio;

import com.welvotor.phoenix.model.DisplayValueProvider;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class PSTN implements DisplayValueProvider, Comparable<PSTN> {

	/**
	 * Looked up once when the class loads and shared by every instance.
	 */
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator
			.services().getService(MessageSourceAccessor.class);
	
	private int id;
	private int boxId;
	private int distId;
	
	private boolean connected;
	private boolean active;
	private String number;
	
	private CalibrateGain calibrateGain;
	private int calibrateImpedance;

	/**
	 * The first argument becomes id, the line's position within its box.
	 */
	public PSTN(int i, int boxId, int distId) {
		this.id = i;
		this.boxId = boxId;
		this.distId = distId;
	}
	
	public boolean isConnected() {
		return connected;
	}
	public void setConnected(boolean c) {
		connected = c;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean a) {
		active = a;
	}
	
	public String getNumber() {
		return number;
	}
	public void setNumber(String n) {
		number = n;
	}
	
	public CalibrateGain getCalibrateGain() {
		return calibrateGain;
	}
	public void setCalibrateGain(CalibrateGain calibrateGain) {
		this.calibrateGain = calibrateGain;
	}
	
	public int getCalibrateImpedance() {
		return calibrateImpedance;
	}
	public void setCalibrateImpedance(int calibrateImpedance) {
		this.calibrateImpedance = calibrateImpedance;
	}

	public int getId() {
		return id;
	}

	public int getBoxId() {
		return boxId;
	}

	@Override
	public String toString() {
		// Also used as the message key for the display value.
		String pstnDisplayKey = "CO_BOX" + boxId + "_POS"+ id;
		// Only a distId other than 1 adds a suffix: box 2, position 3, distId 1 gives
		// CO_BOX2_POS3, and distId 4 gives CO_BOX2_POS3_DR4.
		if(distId != 1)
			pstnDisplayKey += "_DR" + distId;
			
		return pstnDisplayKey;
	}

	@Override
	public String getDisplayValue() {
		// Localized line name, followed by the line's number when one is set.
		String pstnDisplayValue = messageSource.getMessage(toString());
		
		String linePhoneNumber = getNumber();
		// A null or empty number leaves just the localized name.
		if(linePhoneNumber != null && linePhoneNumber.length() > 0)
			pstnDisplayValue += " - " + linePhoneNumber;
		
		return pstnDisplayValue;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality ignores distId, and so does hashCode.
		if (obj instanceof PSTN) {
			PSTN other = (PSTN)obj;
			return 	other.getBoxId() == getBoxId() &&
					other.getId() == getId();
		}
		return super.equals(obj);
	}
	
	@Override
	public int hashCode() {
		// Box 2, position 3 hashes to 31 * 2 + 3 = 65.
		return 31 * boxId + id;
	}

	@Override
	public int compareTo(PSTN o) {
		// Keys are compared as strings, so CO_BOX1_POS10 sorts before CO_BOX1_POS2.
		return toString().compareTo(o.toString());
	}
}
