/*
 * Holds the license data for a connection: the connected box number, country information, each
 * box's system id keyed by box id, and the features keyed by feature id. Both maps keep insertion
 * order, and copyInfoTo moves all four values onto another instance.
 */
package com.welvotor.phoenix.licensedaddon;

import com.welvotor.comm.api.TSCountryInformation;

import java.util.LinkedHashMap;
import java.util.Map;

public class LicensedAddon {
	
	private int connectedBox;
	private TSCountryInformation countryInfo;
	private Map<String, String> systemIds = new LinkedHashMap<String, String>(); // boxId, boxSystemId
	private Map<String, TSFeature> features = new LinkedHashMap<String, TSFeature>(); // featureId, Feature

	public int getConnectedBox() {
		return connectedBox;
	}

	public void setConnectedBox(int connectedBox) {
		this.connectedBox = connectedBox;
	}

	public TSCountryInformation getCountryInfo() {
		return countryInfo;
	}

	public void setCountryInfo(TSCountryInformation countryInfo) {
		this.countryInfo = countryInfo;
	}

	public Map<String, String> getSystemIds() {
		return systemIds;
	}

	public void setSystemIds(Map<String, String> systemIds) {
		this.systemIds = systemIds;
	}

	public Map<String, TSFeature> getFeatures() {
		return features;
	}

	public void setFeatures(Map<String, TSFeature> features) {
		this.features = features;
	}
	
	/**
	 * Passes the map references themselves, so with the setters shown the target shares these maps
	 * and later changes appear in both objects.
	 */
	public void copyInfoTo(LicensedAddon licensedAddon){
		licensedAddon.setConnectedBox(connectedBox);
		licensedAddon.setCountryInfo(countryInfo);
		licensedAddon.setFeatures(features);
		licensedAddon.setSystemIds(systemIds);
	}
	
	
}
