/*
 * Lists the hardware units a template slot can hold, with the platform values saved for each. NONE
 * is an empty slot: out of service, not configured, with every count zero and networking off.
 * Every other constant is in service and configured, and takes its values from the nine-argument
 * constructor.
 */
package com.welvotor.phoenix.commands.fileMenu.newTemplate;

public enum UnitType {
	NONE,
	/**
	 * Arguments in order: hardware name, VoIP trunks, analog trunks, analog extensions, total
	 * extensions, remote extensions, auto attendants, voice mail distributions, network flag. For
	 * example, HW_244vs has 4 VoIP trunks, 2 analog trunks and 4 analog extensions.
	 */
	HW_240vs("240_VS", 0, 2, 4, 16, 10, 9, 0, true),
	HW_244vs("244_VS", 4, 2, 4, 16, 10, 9, 0, true),
	HW_248vs("248_VS", 8, 2, 4, 16, 10, 9, 0, true),
	HW_280vs("280_VS", 0, 2, 8, 16, 10, 9, 0, true),
	HW_284vs("284_VS", 4, 2, 8, 16, 10, 9, 0, true),
	HW_288vs("288_VS", 8, 2, 8, 16, 10, 9, 0, true),
	HW_480vs("480_VS", 0, 4, 8, 16, 10, 9, 0, true),
	HW_484vs("484_VS", 4, 4, 8, 16, 10, 9, 0, true),
	HW_488vs("488_VS", 8, 4, 8, 16, 10, 9, 0, true),
	HW_840vs("840_VS", 0, 8, 4, 16, 10, 9, 0, true),
	HW_844vs("844_VS", 4, 8, 4, 16, 10, 9, 0, true),
	HW_848vs("848_VS", 8, 8, 4, 16, 10, 9, 0, true);
		
	private final String operState;
	private final String configState;
	private final String hardware;
	private final int voipTrunks;
	private final int analogTrunks;
	private final int analogExtensions;
	private final int ipExtensions;
	private final int remoteExtensions;
	private final int availableAutoAttendants;;
	private final int availableVoiceMailDistributions;
	private final boolean networkEnabled;
	
	UnitType(){
		operState = "OUT_OF_SERVICE";
		configState = "NOT_CONFIGURED";
		hardware = "HW_NONE";
		voipTrunks = 0;
		analogTrunks = 0;
		analogExtensions = 0;
		ipExtensions = 0;
		remoteExtensions = 0;
		availableAutoAttendants = 0;
		availableVoiceMailDistributions = 0;
		networkEnabled = false;
	}
	
	/**
	 * maxExtensions is not kept as a field. Only its difference from analogExtensions survives, as
	 * ipExtensions.
	 */
	UnitType(String hardware, int voipTrunks, int analogTrunks, int analogExtensions, int maxExtensions, int remoteExtensions, int availableAutoAttendants, int availableVoiceMailDistributions, boolean networkEnabled) {
		operState = "IN_SERVICE";
		configState = "CONFIGURED";
		this.hardware = hardware;
		this.voipTrunks = voipTrunks;
		this.analogTrunks = analogTrunks;
		this.analogExtensions = analogExtensions;
		this.networkEnabled = networkEnabled;
		// Derived from the total: HW_244vs gives 16 - 4 = 12 IP extensions, and HW_280vs gives 16
		// - 8 = 8.
		ipExtensions = maxExtensions - analogExtensions;
		this.remoteExtensions = remoteExtensions;
		this.availableAutoAttendants = availableAutoAttendants;
		this.availableVoiceMailDistributions = availableVoiceMailDistributions;
	}

	public String getOperState() {
		return operState;
	}

	public String getConfigState() {
		return configState;
	}

	public String getHardware() {
		return hardware;
	}

	public int getVoipTrunks() {
		return voipTrunks;
	}

	public int getAnalogTrunks() {
		return analogTrunks;
	}

	public int getAnalogExtensions() {
		return analogExtensions;
	}

	public int getIpExtensions() {
		return ipExtensions;
	}

	public int getRemoteExtensions() {
		return remoteExtensions;
	}

	public int getAvailableAutoAttendants() {
		return availableAutoAttendants;
	}

	public int getAvailableVoiceMailDistributions() {
		return availableVoiceMailDistributions;
	}

	public boolean isNetworkEnabled() {
		return networkEnabled;
	}
}
