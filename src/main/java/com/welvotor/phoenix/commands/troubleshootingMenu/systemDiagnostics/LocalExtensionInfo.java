/*
 * Holds one extension's diagnostic data as a mutable bean. The extension id and box id are fixed
 * at construction, and every other field keeps its default (false or null) until a setter fills
 * it. The only derived value is the extension type, read from the phone model.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.systemDiagnostics;

import com.welvotor.phoenix.lext.ExtensionType;
import com.welvotor.phoenix.lext.PhoneModelEnum;

/**
 * One extension in use on one box, as the system diagnostics show it (/db/localExt[id]/box[boxId]).
 */
public class LocalExtensionInfo {

	/**
	 * Together with boxId, identifies which extension on which box this record describes; neither
	 * can change after construction.
	 */
	private final int id;
	private final int boxId;
	/**
	 * False until setRegistered is called, so a record whose state was never read shows as
	 * unregistered.
	 */
	private boolean registered;
	private String displayName;
	private String location;
	private String firstName;
	private String lastName;
	/**
	 * Set through setPhoneModel; getExtensionType depends on this field alone.
	 */
	private PhoneModelEnum phoneModel;
	private String handsetId;
	/**
	 * Address strings are stored as given, with no format check.
	 */
	private String macAddress;
	private String ipAddress;
	private String firmware;

	public LocalExtensionInfo(int id, int boxId) {
		this.id = id;
		this.boxId = boxId;
	}

	public int getId() {
		return id;
	}

	public int getBoxId() {
		return boxId;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public PhoneModelEnum getPhoneModel() {
		return phoneModel;
	}

	public void setPhoneModel(PhoneModelEnum phoneModel) {
		this.phoneModel = phoneModel;
	}

	public String getHandsetId() {
		return handsetId;
	}

	public void setHandsetId(String handsetId) {
		this.handsetId = handsetId;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getFirmware() {
		return firmware;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	/** The kind of extension that the phone model makes it; null without a model. */
	public ExtensionType getExtensionType() {
		return phoneModel == null ? null : phoneModel.getExtensionType();
	}

}
