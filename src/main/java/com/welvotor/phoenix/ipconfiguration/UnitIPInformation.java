/*
 * Holds the address data of one unit, identified by an integer id fixed at construction: its IP
 * address, MAC address and operating state, plus a string unit id built from that number.
 */
package com.welvotor.phoenix.ipconfiguration;

import com.welvotor.phoenix.common.model.BoxOperState;
import com.welvotor.phoenix.model.ChangeSupportModel;

public class UnitIPInformation extends ChangeSupportModel{
	/**
	 * Starts as an empty string, while the MAC address and the operating state start as null.
	 */
	private String ipAddress = new String();
	private String macAddress;
	private BoxOperState operatingState;
	private int id;
	
	public UnitIPInformation(int id){
		this.id = id;
	}
	
	public String getIpAddress() {
		return ipAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}


	/**
	 * Prefixes the numeric id, so id 3 gives "UNIT_3".
	 */
	public String getUnitID(){
		return "UNIT_"+id;
	}
	
	
	public int getId() {
		return id;
	}

	public boolean isActive() {
		// Calling equals on the constant means a null state returns false instead of throwing.
		return BoxOperState.IN_SERVICE.equals(operatingState);
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setOperatingState(BoxOperState operatingState) {
		this.operatingState = operatingState;
	}
	

}
