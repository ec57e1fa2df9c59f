/*
 * Holds one discovered phone's MAC address and phone model, each read through a value holder on a
 * fixed path under the entry node. A read that throws becomes a default instead: "" for the
 * address and null for the type.
 */
package com.welvotor.model;

import com.welvotor.model.type.LoadableEnum;
import com.welvotor.model.type.LoadableString;
import com.welvotor.model.type.ValueHolder;

public class DiscoveredPhonesEntry {

	private final ValueHolder<String> macAddress;
	private final ValueHolder<PhoneModel> phoneType;

	public DiscoveredPhonesEntry(Context context) {
		this.macAddress = new LoadableString(context,
				"/db/discoveredPhones/entry/macAddress");
		this.phoneType = new LoadableEnum<>(context,
				"/db/discoveredPhones/entry/phoneType", PhoneModel.class, true);
	}

	public String getMacAddress() {
		try {
			return macAddress.getValue();
		} catch (Exception e) {
			return "";
		}
	}

	public void setMacAddress(String macAddress) {
		this.macAddress.setValue(macAddress);
	}

	public PhoneModel getPhoneType() {
		try {
			return phoneType.getValue();
		} catch (Exception e) {
			return null;
		}
	}

	public void setPhoneType(PhoneModel phoneType) {
		this.phoneType.setValue(phoneType);
	}

	/**
	 * Also true when loading the address threw, because getMacAddress turns that failure into "".
	 */
	public boolean isEmpty() {
		String mac = getMacAddress();
		if (mac == null || mac.length() == 0) {
			return true;
		}
		return false;
	}
}
