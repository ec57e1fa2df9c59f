/*
 * Describes a fixed set of hardware unit profiles. Each profile holds a hardware string, trunk and
 * extension counts, limits for auto attendants and voice mail distributions, and three feature
 * flags, all read through plain getters. NONE uses the no-argument constructor and stands for an
 * unconfigured unit with no capacity. Every other constant uses the argument constructor, which
 * marks it in service and configured and derives its IP extension count from a total.
 */
package com.welvotor.ui.commands.fileMenu.newTemplate;

public enum UnitType {
	/**
	 * NONE is out of service and not configured, with every count zero and networking off, yet
	 * tsEnabled and ftntEnabled are both true.
	 */
	NONE(),
	/**
	 * Arguments in order: hardware, VoIP trunks, analog trunks, analog extensions, total
	 * extensions, remote extensions, auto attendants, voice mail distributions, then
	 * networkEnabled, tsEnabled and ftntEnabled; for HW_240vs that gives 16 - 4 = 12 IP
	 * extensions.
	 */
	HW_240vs( "240_VS", 0, 2, 4, 16, 16, 20, 10, true, true, false), 
	HW_244vs( "244_VS", 4, 2, 4, 16, 16, 20, 10, true, true, false), 
	HW_248vs( "248_VS", 8, 2, 4, 16, 16, 20, 10, true, true, false), 
	
	HW_280vs( "280_VS", 0, 2, 8, 16, 16, 20, 10, true, true, false), 
	HW_284vs( "284_VS", 4, 2, 8, 16, 16, 20, 10, true, true, false), 
	HW_288vs( "288_VS", 8, 2, 8, 16, 16, 20, 10, true, true, false), 
	
	HW_480vs( "480_VS", 0, 4, 8, 16, 16, 20, 10, true, true, false), 
	HW_484vs( "484_VS", 4, 4, 8, 16, 16, 20, 10, true, true, false), 
	HW_488vs( "488_VS", 8, 4, 8, 16, 16, 20, 10, true, true, false), 
	
	HW_840vs( "840_VS", 0, 8, 4, 16, 16, 20, 10, true, true, false), 
	HW_844vs( "844_VS", 4, 8, 4, 16, 16, 20, 10, true, true, false), 
	HW_848vs( "848_VS", 8, 8, 4, 16, 16, 20, 10, true, true, false), 
	
	/**
	 * All _VS rows have tsEnabled true and ftntEnabled false, while in the _VSX rows the two flags
	 * always match: true for the variants with 0 or 8 VoIP trunks except HW_280vsx and HW_288vsx,
	 * and false for the rest.
	 */
	HW_240vsx( "240_VSX", 0, 2, 4, 16, 16, 20, 10, true, true, true), 
	HW_244vsx( "244_VSX", 4, 2, 4, 16, 16, 20, 10, true, false, false), 
	HW_248vsx( "248_VSX", 8, 2, 4, 16, 16, 20, 10, true, true, true), 
	
	HW_280vsx( "280_VSX", 0, 2, 8, 16, 16, 20, 10, true, false, false), 
	HW_284vsx( "284_VSX", 4, 2, 8, 16, 16, 20, 10, true, false, false), 
	HW_288vsx( "288_VSX", 8, 2, 8, 16, 16, 20, 10, true, false, false), 
	
	/**
	 * The 48x and 84x _VSX rows raise the total extensions to 24 and 32, so HW_480vsx gets 24 - 8
	 * = 16 IP extensions and HW_840vsx gets 32 - 4 = 28.
	 */
	HW_480vsx( "480_VSX", 0, 4, 8, 24, 16, 20, 10, true, true, true), 
	HW_484vsx( "484_VSX", 4, 4, 8, 24, 16, 20, 10, true, false, false), 
	HW_488vsx( "488_VSX", 8, 4, 8, 24, 16, 20, 10, true, true, true), 
	
	HW_840vsx( "840_VSX", 0, 8, 4, 32, 16, 20, 10, true, true, true), 
	HW_844vsx( "844_VSX", 4, 8, 4, 32, 16, 20, 10, true, false, false), 
	HW_848vsx( "848_VSX", 8, 8, 4, 32, 16, 20, 10, true, true, true);
	
	private final String operState;
	private final String configState;
	private final String hardware;
	private final int voipTrunks;
	private final int analogTrunks;
	private final int analogExtensions;
	private final int ipExtensions;
	private final int remoteExtensions;
	private final int availableAutoAttendants;
	private final int availableVoiceMailDistributions;
	private final boolean networkEnabled;
	private final boolean tsEnabled;
	private final boolean ftntEnabled;
	
	private UnitType(){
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
		this.networkEnabled = false;
		this.tsEnabled = true;
		this.ftntEnabled = true;
	}
	
	/**
	 * 
	 * @param maxExtensions includes ip and analog
	 */
	private UnitType(String hardware, int voipTrunks, int analogTrunks, int analogExtensions, int maxExtensions, int remoteExtensions, 
			int availableAutoAttendants, int availableVoiceMailDistributions, boolean networkEnabled, boolean tsEnabled, boolean ftntEnabled){
		operState = "IN_SERVICE";
		configState = "CONFIGURED";
		this.hardware = hardware;
		this.voipTrunks = voipTrunks;
		this.analogTrunks = analogTrunks;
		this.analogExtensions = analogExtensions;
		this.networkEnabled = networkEnabled;
		// Only the total is passed in, so IP extensions are what remains after the analog ones,
		// e.g. HW_284vs: 16 - 8 = 8.
		this.ipExtensions = maxExtensions - analogExtensions;
		this.remoteExtensions = remoteExtensions;
		this.availableAutoAttendants = availableAutoAttendants;
		this.availableVoiceMailDistributions = availableVoiceMailDistributions;
		this.tsEnabled = tsEnabled;
		this.ftntEnabled = ftntEnabled;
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

	public boolean getTsEnabled() {
		return this.tsEnabled;
	}
	public boolean getFtntEnabled() {
		return this.ftntEnabled;
	}
}
